/*
 * Plays a single video whose file path arrives in the "address" intent extra, under a
 * MediaController whose show and hide also fade the toolbar. Buttons share the file, copy it out
 * through the unhide dialog, or hand it to another player. Horizontal swipes build a seek offset
 * that is applied on release; vertical swipes change window brightness on the right half of the
 * screen or music volume on the left. gestureState lets the first gesture of a touch claim it
 * until ACTION_UP or ACTION_CANCEL resets it. onResume and onPause pair up the restored
 * brightness, the volume observer and the static finishOnPause flag.
 */
package com.garnedex.calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MotionEventCompat;

import app.folders.MemoryAdapter;
import app.ui.styles.BaseActivity;
import app.util.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.calculator.views.CustomVideoView;
import com.garnedex.myapplication.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. While true, onPause also finishes
     * MainActivity.instance and removes the task. onCreate and onResume set it to true, the back
     * press and the share chooser clear it, and the "open with" path sets it again.
     */
    private static boolean finishOnPause = true;
    CustomVideoView videoView;
    /**
     * Absolute file path from the "address" extra. The share and open-with actions build content
     * URIs by cutting the getFilesDir() prefix off it, so it must lie under that directory.
     */
    String videoPath;
    View toolbarView;
    /**
     * Shared brightness and volume overlay holding typeIcon and infoValueView. Both adjust methods
     * show it, while a seek and the delayed cleanup after ACTION_UP hide it.
     */
    LinearLayout indicatorLayout;
    LinearLayout volumeContainer;
    LinearLayout brightnessContainer;

    private MediaController mediaController;
    private AudioManager audioManager;
    /**
     * Highest STREAM_MUSIC index, read once in onCreate. It is both the volume bar's max and the
     * upper clamp in adjustVolume.
     */
    private int maxVolume;
    /**
     * Only widthPixels is read, to split the screen into the volume (left) and brightness (right)
     * halves; onConfigurationChanged refreshes it.
     */
    private DisplayMetrics displayMetrics;
    TextViewPlus typeIcon;
    TextViewPlus volumeIcon;
    ProgressBar volumeProgress;
    LinearLayout seekInfoContainer;
    ProgressBar brightnessProgress;
    /**
     * Last known music volume. adjustVolume re-reads it before every step, and volumeObserver
     * updates it on system changes.
     */
    private int currentVolume;

    TextView seekTimeView;
    TextView totalTimeView;
    private int touchOffset;
    /**
     * System time of ACTION_DOWN, used on ACTION_UP to tell a tap from a longer press.
     */
    private long touchDownTime;
    /**
     * Cleared when the purchase pref is not "free_forever"; the play/pause listener then never
     * touches the ad view.
     */
    private boolean adsEnabled = true;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Taps counted within the double-tap timeout of the previous one; a press longer than the tap
     * timeout resets it to 0.
     */
    private int tapCount = 0;

    private long lastTapTime = 0;
    /**
     * Path length in pixels of the latest ACTION_MOVE batch, passed to the gesture handlers as the
     * size of the swipe.
     */
    private float swipeDistance;
    private int minVolume = 0;
    private int STATE_IDLE = 1;        //idle state
    private int STATE_VOLUME = 2;
    private int STATE_BRIGHTNESS = 3;
    private int STATE_SEEK = 4;
    /**
     * Gesture owning the current touch. The first handler that runs while idle claims it, the
     * others return early, and ACTION_UP or ACTION_CANCEL set it back to STATE_IDLE.
     */
    private int gestureState = STATE_IDLE;
    /**
     * Milliseconds to move from the paused position, summed across the moves of one seek swipe and
     * cleared by applySeekOffset.
     */
    private int seekOffset = 0;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Pads to at least two digits, so 5 becomes "05"; larger values keep all their digits.
     */
    DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Registered on Settings.System with descendants in onResume and removed in onPause. On each
     * change it re-reads the music volume and moves the bar, so volume changes made outside this
     * screen show up in it.
     */
    ContentObserver volumeObserver = new ContentObserver(new Handler())
    {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // Both branches store the new reading, and with a zero delta the values already match,
            // so currentVolume always ends equal to it.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int delta = VideoPlayerActivity.this.currentVolume - currentVolume;
            if(delta>0)
            {
                VideoPlayerActivity.this.currentVolume = currentVolume;
            }
            else if(delta<0)
            {
                VideoPlayerActivity.this.currentVolume = currentVolume;
            }
            volumeProgress.setProgress(currentVolume);
        }

    };
    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * Replaced on every ACTION_UP. Runnables posted earlier stay queued on the main looper and
     * still run.
     */
    Handler handler;

    /**
     * Commits the seek built by handleSeekGesture, restarts playback that the seek paused, and
     * clears the offset so the next swipe starts at zero. At 30000 ms with an offset of 5000 it
     * seeks to 35000.
     */
    private void applySeekOffset() {
        videoView.seekTo(videoView.getCurrentPosition() + seekOffset);
        if (!videoView.isPlaying()) {
            videoView.start();
        }
        seekOffset = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cuts the getFilesDir() path off by length and appends the rest to the app's content
     * authority, so <filesDir>/v/a.mp4 gives the authority plus /v/a.mp4. The prefix itself is not
     * compared.
     */
    private Uri toContentUri(File file) {
        String rootData = getFilesDir().getAbsolutePath();
        return Uri.parse("content://com.garnedex.myapplication" + file.getAbsolutePath().substring(rootData.length()));
    }

    /**
     * Minutes and leftover seconds, each padded to two digits. 125000 ms is 2 minutes and 125 -
     * 120 = 5 seconds, giving "02:05".
     */
    private String formatTime(int timeInMillis) {
        return String.format("%s:%s",
                timeFormat.format(TimeUnit.MILLISECONDS.toMinutes(timeInMillis)),
                timeFormat.format(TimeUnit.MILLISECONDS.toSeconds(timeInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis)))
        );
    }

    /**
     * Both flags are cleared before super finishes the activity, so the onPause that follows skips
     * closing MainActivity and the task.
     */
    @Override
    public void onBackPressed() {
        MainActivity.adAllowed = false;
        finishOnPause = false;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                final ArrayList<Uri> uris = new ArrayList<Uri>();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("*/*");
                final File file = new File(videoPath);
                uris.add(toContentUri(file));
                sendIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                MainActivity.adAllowed = false;
                // The chooser pauses this screen, which must not close the vault.
                finishOnPause = false;
                // Request code 7645 comes back to onActivityResult, which passes it straight to
                // super.
                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.share_via)), 7645);
                break;
            case R.id.btnUnhide:
                File file2 = new File(videoPath);
                // The dialog opens only while the file still exists; otherwise a toast says there
                // is nothing to unhide.
                if (file2.exists()) {
                    // The same storageDirs list feeds the adapter and the show listener, so the
                    // adapter's selected index maps straight to a directory.
                    final ArrayList<String> storageDirs = AppUtils.getStorageDirs(this);
                    long totalSize = file2.length();
                    final View dialogView = LayoutInflater.from(VideoPlayerActivity.this).inflate(R.layout.unhide_folder_dialog, null, false);

                    ListView lv1 = (ListView) dialogView.findViewById(com.google.android.material.R.id.list_item);
                    final MemoryAdapter adapter = new MemoryAdapter(VideoPlayerActivity.this, android.R.layout.simple_list_item_1, storageDirs, totalSize, (TextView) dialogView.findViewById(R.id.unhideMsg), "video");
                    lv1.setAdapter(adapter);

                    // Sizes the list at 70 dp per location, so two locations give 140 dp converted
                    // to pixels.
                    lv1.getLayoutParams().height = storageDirs.size() * AppUtils.dpToPx(VideoPlayerActivity.this, 70);
                    TextView tv1 = (TextView) dialogView.findViewById(R.id.summeryTxt);
                    // The count is fixed at 1 because only the current video is copied. The size
                    // is the file length in SI units.
                    tv1.setText(getString(R.string.number_of_files) + " 1\n" + getString(R.string.half) + FileManagerFragment.humanReadableByteCount(totalSize, true));

                    // Ok sits on the negative button and Cancel on the positive. Both get null
                    // listeners here, so Cancel just dismisses, and Ok gets its handler in the
                    // show listener. setCancelable(false) stops back presses and outside taps from
                    // closing it.
                    final AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayerActivity.this).setView(dialogView)
                            .setNegativeButton(R.string.ok, null)
                            .setPositiveButton(R.string.cancel, null).setCancelable(false)
                            .create();
                    // Set before show so the listener runs on this first showing.
                    alertDialog.setOnShowListener(new UnhideDialogShowListener(this, alertDialog, adapter, dialogView, storageDirs));
                    alertDialog.show();
                } else {
                    Toast.makeText(VideoPlayerActivity.this, R.string.nothing_to_unhide, Toast.LENGTH_SHORT).show();
                }
                break;
            // Also reached from the video view's error listener, so a file the built-in player
            // cannot play leads to this dialog.
            case R.id.btnOpenWith:
                final View vieww = getLayoutInflater().inflate(R.layout.oops_video_dialog, null);
                TextView ttd = vieww.findViewById(R.id.tv_dialogText);
                TextView ttl = vieww.findViewById(R.id.textView1);
                ttl.setText(R.string.play_with_video);
                ttd.setText(R.string.play_with_other_player);
                final Dialog dialog2 = new Dialog(VideoPlayerActivity.this);
                dialog2.setContentView(vieww);
                vieww.findViewById(R.id.rlIntent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(Intent.ACTION_VIEW);
                        // Same prefix cut as toContentUri, written out inline.
                        String relativePath = videoPath.substring(getFilesDir().getAbsolutePath().length());
                        Uri uri = Uri.parse("content://com.garnedex.myapplication" + relativePath);
                        intent.setDataAndType(uri,"video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // With the flag set, the onPause that follows also finishes
                        // MainActivity.instance and removes the task. The other player starts
                        // in a task of its own, so it stays.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finishOnPause = true;
                        finish();
                        startActivity(intent);
                    }
                });
                vieww.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                    }
                });
                dialog2.show();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new Handler();
        // finishOnPause is static, so it is set back to true first in case an earlier instance
        // left it cleared.
        finishOnPause = true;
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is up; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_view_new);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        toolbarView = findViewById(R.id.toolbar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        videoView = (CustomVideoView) findViewById(R.id.videoView1);
        videoPath = getIntent().getStringExtra("address");
        displayMetrics = new DisplayMetrics();
        indicatorLayout = (LinearLayout) findViewById(R.id.increase);
        typeIcon = (TextViewPlus) findViewById(R.id.typeIcon);
        infoValueView = (TextView) findViewById(R.id.vauleOfType);

        volumeContainer = (LinearLayout) findViewById(R.id.volumeCont);
        volumeContainer.setVisibility(View.GONE);
        volumeIcon = (TextViewPlus) findViewById(R.id.voulumeIcon);
        volumeProgress = (ProgressBar) findViewById(R.id.voulumeProgress);
        brightnessContainer = (LinearLayout) findViewById(R.id.britnessCont);
        brightnessProgress = (ProgressBar) findViewById(R.id.britnessProgress);
        seekInfoContainer = (LinearLayout) findViewById(R.id.seekInfo);
        seekTimeView = (TextView) findViewById(R.id.seekSec);
        totalTimeView = (TextView) findViewById(R.id.totalAdd);
        brightnessContainer.setVisibility(View.GONE);
        // volume progress bar
        volumeProgress.setMax(maxVolume);
        volumeProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // brightness progress bar
        brightnessProgress.setMax(100);

        //Display density details
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // The back key takes the activity's back path before the controller handles it. show and
        // hide fade the toolbar together with the controller.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public void hide() {

                toolbarView.clearAnimation();
                toolbarView.startAnimation(fadeOut);
                super.hide();

            }

            @Override
            public void show() {
                toolbarView.clearAnimation();
                toolbarView.startAnimation(fadeIn);
                mediaController.startAnimation(fadeIn);
                super.show();

            }


            @Override
            public void show(int timeout) {
                // Skipped while finishing, so no controller popup is attached to a window that is
                // going away.
                if (!isFinishing()) {
                    super.show(timeout);
                }
            }
        };

        getWindow().setStatusBarColor(Color.BLACK);
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        // Ads load only when the "pur_key" pref equals "free_forever", which is also the default
        // when it is unset. Otherwise the ad view is hidden and adsEnabled is cleared.
        if (AppUtils.getStringPref(this, "pur_key", "free_forever").equals("free_forever")) {
            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
            adsEnabled = false;
        }
        // Hidden in both cases at start; for free users the pause listener shows it later.
        mAdView.setVisibility(View.GONE);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("address")));
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the controls at the end so playback can be restarted from them.
                mediaController.show();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Routes a playback error to the open-with dialog. Returning false lets VideoView
                // continue with its own error handling.
                onClick(findViewById(R.id.btnOpenWith));
                return false;
            }
        });
        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                if (adsEnabled)
                    mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                if (adsEnabled) {
                    // A seek swipe pauses the video, so without this check the ad would appear in
                    // the middle of the swipe.
                    if (gestureState != STATE_SEEK) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Positions at the start; playback begins at the end of onCreate.
        videoView.seekTo(0);

        findViewById(R.id.btnBack).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.d_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.d_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        toolbarView.clearAnimation();

        toolbarView.startAnimation(fadeOut);

        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnUnhide).setOnClickListener(this);
        findViewById(R.id.btnOpenWith).setOnClickListener(this);
        TextView tv = findViewById(R.id.tvTitle);
        // The title shows only the file's name, not its folder.
        tv.setText("" + new File(videoPath).getName());
        videoView.start();

    }

    @Override
    protected void onDestroy() {
        // Drops the keep-screen-on flag set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When set, leaving this screen also finishes MainActivity.instance if there is one and
        // removes the whole task from recents.
        if (finishOnPause) {
            if (MainActivity.instance != null) MainActivity.instance.finish();
            finishActivity();
        }
        // Runs on every pause: the controller is hidden and the volume observer removed, pairing
        // with the registration in onResume.
        mediaController.hide();
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back to true after the share chooser returns, so the next ordinary pause closes the
        // vault again.
        finishOnPause = true;

        // Restores the saved "bright" percentage, 25 when unset, which setWindowBrightness turns
        // into 0.25.
        brightnessProgress.setProgress(AppUtils.getIntPref(VideoPlayerActivity.this, "bright", 25));
        setWindowBrightness(brightnessProgress.getProgress());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "videoPosition" and "isPlaying".
        outState.putInt("videoPosition", videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", videoView.isPlaying());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Finishes this activity and removes its task from the recent apps list.
     */
    public void finishActivity() {
        finishAndRemoveTask();
    }

    /**
     * Computes the path length of the touch event
     */
    float computePathLength(float prevX, float prevY, MotionEvent eventraw) {

        // Starts at (prevX, prevY) and adds the straight distance to each historical sample of
        // pointer 0 in turn, then to the pointer's current position. The caller passes the current
        // point as the start. With current (10,0) and one sample at (0,0), the result is 10 + 10 =
        // 20. With no history it is 0, which makes onTouchEvent skip that batch.
        float retval = 0;
        for (int i = 0; i < eventraw.getHistorySize(); i++) {
            float x = eventraw.getHistoricalX(0, i);
            float y = eventraw.getHistoricalY(0, i);
            float dx = x - prevX;
            float dy = y - prevY;
            retval += Math.sqrt(dx * dx + dy * dy);
            prevX = x;
            prevY = y;
        }
        float dx = eventraw.getX(0) - prevX;
        float dy = eventraw.getY(0) - prevY;
        retval += Math.sqrt(dx * dx + dy * dy);
        return retval;
    }

    void setWindowBrightness(int brightness) {
        // Function assumes brightness is an integer value from 0 to 100
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 25 becomes 0.25, and 100 is full brightness.
        lp.screenBrightness = brightness / 100.0f;
        getWindow().setAttributes(lp);
    }

    private void handleSeekGesture(float valeX) {
        // Claims the seek state if idle and returns unless it holds it. The video is paused, so
        // currentPosition stays fixed during the swipe while each call adds valeX * 500 ms to
        // seekOffset; a 20-pixel move adds 10000 ms.
        if (gestureState == STATE_IDLE) {
            gestureState = STATE_SEEK;
        } else if (gestureState != STATE_SEEK) {
            return;
        }
        if (seekInfoContainer.getVisibility() == View.GONE)
            seekInfoContainer.setVisibility(View.VISIBLE);
        volumeContainer.setVisibility(View.GONE);
        brightnessContainer.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
        if (videoView.isPlaying())
            videoView.pause();

        int currentPosition = videoView.getCurrentPosition();
        int videoDuration = videoView.getDuration();
        int seconds = (int) (valeX * 500);
        if (valeX >= 0) {
            // Clamps so the target does not pass the end. At 50000 ms with a 60000 ms duration,
            // offset 8000 and a step of 5000, the sum 63000 exceeds it and the offset becomes
            // 10000.
            if (currentPosition + seconds + seekOffset >= videoDuration) {
                seekOffset = videoDuration - currentPosition;
            } else {
                seekOffset += seconds;
            }
            // Offsets of 100 ms or less show zeros. Position 30000 with offset 10000 shows
            // "00:00:40" and "[ +00:10 ]".
            if (seekOffset > 100) {
                totalTimeView.setText("00:" + formatTime(currentPosition + seekOffset));
                seekTimeView.setText(String.format("[ +%s ]", formatTime(seekOffset)));
            } else {
                totalTimeView.setText("00:00:00");
                seekTimeView.setText("+00:00");
            }
        } else {
            // The backward clamp stops at the start: the offset becomes minus the current
            // position, so the target is 0.
            if (currentPosition + seconds + seekOffset <= 0) {
                seekOffset = -currentPosition;
            } else {
                seekOffset += seconds;
            }
            if (seekOffset + currentPosition >= 0) {
                totalTimeView.setText("00:" + formatTime(currentPosition + seekOffset));
                seekTimeView.setText(String.format("[ %s ]", formatTime(seekOffset)));
            } else {
                totalTimeView.setText("00:00:00");
                seekTimeView.setText("-00:00");
            }
        }
    }

    public void onBrightnessSwipe(float sX, float sY, float eX, float eY, float valueX, String slopeDirection) {
        // Claims the brightness state if idle and returns unless it holds it. sY is the batch's
        // oldest sample, so a current y above it means an upward swipe. The distance is divided by
        // 200 here and multiplied by 0.1 in adjustBrightness, so a 40-pixel swipe up raises
        // brightness by 0.02, two points on the bar.
        if (gestureState == STATE_IDLE) {
            gestureState = STATE_BRIGHTNESS;
        } else if (gestureState != STATE_BRIGHTNESS) {
            return;
        }
        brightnessContainer.setVisibility(View.VISIBLE);
        volumeContainer.setVisibility(View.GONE);
        seekInfoContainer.setVisibility(View.GONE);

        if (slopeDirection == "Y") {
            float scaledValue = valueX / 200;
            if (eY < sY) {
                //swipe to up
                adjustBrightness(scaledValue);
            } else {
                //swipe to down
                adjustBrightness(-scaledValue);
            }
        } else if (slopeDirection == "X") {
            float scaledValue = valueX / 100;
            if (eX > sX) {
                //swipe to right
                adjustBrightness(scaledValue);
            } else {//swipe to left
                adjustBrightness(-scaledValue);
            }
        }
    }

    public void onVolumeSwipe(float sX, float sY, float eX, float eY, float valueX, String slopeDirection) {
        // Claims the volume state if idle and returns unless it holds it. Up divides the distance
        // by 100 and down by 105 before adjustVolume multiplies by 5. 40 pixels up gives 0.4, a
        // step of 2; 40 pixels down gives a step of about -1.9.
        if (gestureState == STATE_IDLE) {
            gestureState = STATE_VOLUME;
        } else if (gestureState != STATE_VOLUME) {
            return;
        }
        if (slopeDirection == "Y") {
            if (eY < sY) {
                //swipe to up
                adjustVolume(valueX / 100);
            } else {
                //swipe to down
                adjustVolume(-(valueX / 105));

            }
        } else if (slopeDirection == "X") {
            if (eX > sX) {
                //swipe to right
                adjustVolume(valueX / 100);
            } else {//swipe to left
                adjustVolume(-(valueX / 105));
            }
        }
    }

    public void adjustBrightness(float value) {
        // Moves the window brightness by value * 0.1 within [0.01, 1], stores it as a percentage
        // under "bright" and shows it on the overlay. At exactly 1 a raise does nothing, and at
        // 0.01 a lowering does nothing.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        indicatorLayout.setVisibility(View.VISIBLE);
        typeIcon.setText(R.string.ic_brightness);
        if (value > 0) {
            if (getWindow().getAttributes().screenBrightness != 1) {
                float brightness = ((getWindow().getAttributes().screenBrightness) + (value * 0.1F));
                if (brightness > 1f) {
                    // This sum comes to 1, capping the raise.
                    brightness = getWindow().getAttributes().screenBrightness + (1f - getWindow().getAttributes().screenBrightness);
                }
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
                // The cast truncates, so 0.255 becomes 25.
                brightnessProgress.setProgress((int) (lp.screenBrightness * 100));

                AppUtils.saveInt(VideoPlayerActivity.this, "bright", brightnessProgress.getProgress());
                infoValueView.setText((brightnessProgress.getProgress()) + "");
            }
        } else {
            if (getWindow().getAttributes().screenBrightness != 0.01f) {
                float brightness = ((getWindow().getAttributes().screenBrightness) + (value * 0.1F));
                if (brightness <= 0f) {
                    // The floor is 0.01 rather than 0, so 0.015 lowered by 0.02 lands on 0.01.
                    brightness = 0.01f;
                } else {
                    brightness = getWindow().getAttributes().screenBrightness + (value * 0.1F);
                }
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
                brightnessProgress.setProgress((int) (lp.screenBrightness * 100));
                AppUtils.saveInt(VideoPlayerActivity.this, "bright", brightnessProgress.getProgress());
                infoValueView.setText((brightnessProgress.getProgress()) + "");
            }
        }
    }

    /**
     * Numeric readout in the overlay, bound in onCreate; it shows the brightness percentage or the
     * volume index.
     */
    TextView infoValueView;

    public void adjustVolume(float value) {
        // Re-reads the stream volume, then moves it by value * 5 steps within [minVolume,
        // maxVolume]. With max 15, a value of 0.4 lifts 7 to 9, while 0.1 gives 7.5, which the
        // cast brings back to 7. Flag 0 sets the volume without showing the system volume panel.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeContainer.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);
        brightnessContainer.setVisibility(View.GONE);
        seekInfoContainer.setVisibility(View.GONE);
        int newVolume;
        if (value > 0) {
            if (currentVolume != maxVolume) {
                float volume = value * 5;
                if ((currentVolume + volume) >= maxVolume) {
                    newVolume = maxVolume;
                    volumeIcon.setText(R.string.ic_volume_high);
                    typeIcon.setText(R.string.ic_volume_high);

                } else {
                    newVolume = (int) (currentVolume + volume);
                    volumeIcon.setText(R.string.ic_volume_low);
                    typeIcon.setText(R.string.ic_volume_low);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                volumeProgress.setProgress(newVolume);
                infoValueView.setText(String.valueOf(newVolume));
            } else {
                volumeIcon.setText(R.string.ic_volume_high);
                typeIcon.setText(R.string.ic_volume_high);

            }
        } else {
            if (currentVolume != minVolume) {
                float volume = value * 5;
                // Reaching the bottom sets minVolume and the mute icon; 1 lowered by 1.9 gives
                // -0.9, so the volume becomes 0.
                if ((currentVolume + volume) <= minVolume) {
                    newVolume = minVolume;
                    volumeIcon.setText(R.string.ic_volume_mute);
                    typeIcon.setText(R.string.ic_volume_mute);

                } else {
                    newVolume = (int) Math.abs(currentVolume + volume);
                    volumeIcon.setText(R.string.ic_volume_low);
                    typeIcon.setText(R.string.ic_volume_low);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                volumeProgress.setProgress(newVolume);
                infoValueView.setText(String.valueOf(newVolume));
            } else {
                volumeIcon.setText(R.string.ic_volume_mute);
                typeIcon.setText(R.string.ic_volume_mute);

            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchOffset = 0;
                swipeDistance = 0f;
                touchDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float y = event.getY();
                swipeDistance = computePathLength(x, y, event);
                if (swipeDistance > 0) {
                    // Exceptions from the historical lookups are caught and ignored, which drops
                    // just that batch.
                    try {
                        // Sample 0 is the oldest point in this batch.
                        int offsetX = (int) (event.getX() - event.getHistoricalAxisValue(MotionEvent.AXIS_X, 0));
                        int offsetY = (int) (event.getY() - event.getHistoricalAxisValue(MotionEvent.AXIS_Y, 0));
                        // Offsets (25, 10) seek forward by the batch's path length, while (10,
                        // -30) is vertical; ties count as horizontal.
                        if (Math.abs(offsetX) >= Math.abs(offsetY)) {
                            //swipe to right/left
                            if (offsetX >= 20) {
                                handleSeekGesture(swipeDistance);
                            } else if (offsetX <= -20) {
                                handleSeekGesture(-swipeDistance);
                            }
                        } else {
                            //swipe to top/bottom
                            if (x >= (displayMetrics.widthPixels / 2)) {
                                onBrightnessSwipe(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, swipeDistance, "Y");
                            } else {
                                onVolumeSwipe(event.getHistoricalX(0, 0), event.getHistoricalY(0, 0), x, y, swipeDistance, "Y");
                            }
                        }
                    } catch (IllegalArgumentException e) {

                    } catch (IndexOutOfBoundsException e) {

                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A pending seek is committed only on release; the state returns to idle either
                // way.
                if (gestureState == STATE_SEEK) {
                    applySeekOffset();
                }

                gestureState = STATE_IDLE;
                handler = new Handler();

                // Hides every overlay 2 seconds after release; each release posts its own
                // runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (volumeContainer.getVisibility() == View.VISIBLE)
                            volumeContainer.setVisibility(View.GONE);
                        if (brightnessContainer.getVisibility() == View.VISIBLE)
                            brightnessContainer.setVisibility(View.GONE);
                        if (indicatorLayout.getVisibility() == View.VISIBLE)
                            indicatorLayout.setVisibility(View.GONE);
                        if (seekInfoContainer.getVisibility() == View.VISIBLE)
                            seekInfoContainer.setVisibility(View.GONE);
                    }
                }, 2000);


                long time = System.currentTimeMillis() - touchDownTime;

                // Press duration decides. A press longer than the tap timeout clears the count.
                // Otherwise a tap within the double-tap timeout of the last one adds one, and any
                // other tap starts again at 1.
                if (time > ViewConfiguration.getTapTimeout()) {
                    tapCount = 0;
                    lastTapTime = 0;
                } else {

                    if (tapCount > 0 && System.currentTimeMillis() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        tapCount += 1;
                    } else {
                        tapCount = 1;
                    }

                    lastTapTime = System.currentTimeMillis();

                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Clears the gesture lock without committing a pending seek.
                gestureState = STATE_IDLE;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

}
