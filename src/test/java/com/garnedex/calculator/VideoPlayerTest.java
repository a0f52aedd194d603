/*
 * Robolectric tests of the vault's video player. Each test starts with openVideo, which sets up a
 * PIN, hides one clip in My Videos, unlocks the vault, taps the clip and runs the player that the
 * vault started. It keeps the hidden file in video and the AppStart in start, so tests can check
 * the file afterwards and reach later activities through start.chain. drag feeds the player one
 * down, move and up gesture, which drives the seek, volume and brightness swipes. Other tests
 * cover play and pause, share and open-with intents, the vault's fate after leaving the player,
 * and unhide.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MediaController;

import androidx.appcompat.app.AlertDialog;

import com.garnedex.calculator.views.CustomVideoView;
import com.garnedex.myapplication.R;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Set by openVideo; the unhide test expects this file to be gone once the clip has moved.
     */
    private File video;
    /**
     * Kept so a test can take the newest activity AppStart recorded in chain, such as a chooser,
     * and pause or resume it.
     */
    private AppStart start;

    /** Unlocks the vault, opens My Videos and taps its one video. */
    private VideoPlayerActivity openVideo() throws Exception {
        AppStart.setUp("1234");
        // The absolute path of this hidden file is what the player must load.
        video = ImageViewerTest.hide("video/My Videos", "clip.mp4", 1000);
        start = new AppStart();
        Activity vault = start.unlock("1234");
        // The clip is the folder grid's first and only child, and clicking its image_holder makes
        // the vault start the player. That started intent is then run through the same AppStart.
        ImageViewerTest.openFolder(vault, R.id.videolocker, "My Videos").getChildAt(0)
                .findViewById(R.id.image_holder).performClick();
        return (VideoPlayerActivity) start.run(shadowOf(vault).getNextStartedActivity());
    }

    /** One drag from one point to another, pressed, moved and released. */
    private static void drag(Activity player, float fromX, float fromY, float toX, float toY) {
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The move event starts at the press point, and the batched sample at time 10 becomes its
        // current position, so one move carries the whole distance. The up at 1000 ends the
        // gesture at the target.
        MotionEvent move = MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, fromX, fromY, 0);
        move.addBatch(10, toX, toY, 1, 1, 0);
        player.dispatchTouchEvent(move);
        player.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void tappingAVideoPlaysItAndPlayPauseSwitches() throws Exception {
        VideoPlayerActivity player = openVideo();
        CustomVideoView view = player.findViewById(R.id.videoView1);
        // The shadow records the URI string handed to the view, so this proves the player loaded
        // the hidden file itself.
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
        view.pause();
        assertFalse(view.isPlaying());
        // The adView is expected to show while playback is paused and hide again once it resumes.
        assertEquals(View.VISIBLE, player.findViewById(R.id.adView).getVisibility());
        view.start();
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void horizontalSwipesSeekWithinTheVideo() throws Exception {
        VideoPlayerActivity player = openVideo();
        CustomVideoView view = player.findViewById(R.id.videoView1);
        ShadowVideoView shadow = shadowOf(view);
        // Giving the shadow a 60000 ms duration sets the upper bound that seeking must respect; a
        // 100-pixel drag right from 50000 is expected to clamp at 60000 and keep playing.
        shadow.setDuration(60000);
        view.seekTo(50000);
        drag(player, 100, 300, 200, 300);
        assertEquals(60000, view.getCurrentPosition());
        assertTrue(view.isPlaying());

        view.seekTo(10000);
        // A 100-pixel drag left from 10000 is expected to clamp at 0 rather than go negative.
        drag(player, 200, 300, 100, 300);
        assertEquals(0, view.getCurrentPosition());

        view.seekTo(10000);
        // A 21-pixel drag right from 10000 is expected to move 42 steps of 500 ms: 10000 + 21000 =
        // 31000.
        drag(player, 100, 300, 121, 300);
        assertEquals(10000 + 42 * 500, view.getCurrentPosition());
    }

    @Test
    public void verticalSwipesSetVolumeOnTheLeftAndStoredBrightnessOnTheRight() throws Exception {
        VideoPlayerActivity player = openVideo();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 7. A 100-pixel upward drag at x 20, near the left edge, is expected to
        // reach the stream maximum, and a 21-pixel downward drag is expected to lower it by two
        // steps.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        drag(player, 20, 400, 20, 300);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(player, 20, 300, 20, 321);
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The window starts at brightness 0.25. A 100-pixel upward drag at x 300 is expected to
        // raise the stored "bright" value to 35 and leave the volume as it was.
        assertEquals(0.25f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        drag(player, 300, 400, 300, 300);
        int bright = AppUtils.getIntPref(player, "bright", 25);
        assertEquals(35, bright);
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Two 400-pixel upward drags from 35 are expected to stop the stored value at 100.
        drag(player, 300, 400, 300, 0);
        drag(player, 300, 400, 300, 0);
        assertEquals(100, AppUtils.getIntPref(player, "bright", 25));
    }

    @Test
    public void shareAndOpenWithHandTheProvidersUriOfTheVideo() throws Exception {
        VideoPlayerActivity player = openVideo();
        player.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser; the actual send intent sits in its EXTRA_INTENT, and
        // its first stream must be served through VaultHelper with read permission granted.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("clip.mp4 8", VaultHelper.served(streams.get(0)));

        player.findViewById(R.id.btnOpenWith).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlIntent).performClick();
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("clip.mp4 8", VaultHelper.served(view.getData()));
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareChooserKeepsTheVaultOpenAndLeavingAfterwardClosesIt() throws Exception {
        VideoPlayerActivity player = openVideo();
        player.findViewById(R.id.btnShare).performClick();
        // The chooser is the newest chain entry. Pausing it once must leave both the player and
        // MainActivity running, while resuming and pausing it again, as when the user leaves
        // afterwards, must finish the player.
        start.chain.get(start.chain.size() - 1).pause();
        assertFalse(player.isFinishing());
        assertFalse(MainActivity.instance.isFinishing());
        start.chain.get(start.chain.size() - 1).resume().pause();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backKeyOnTheControllerKeepsTheVaultOpen() throws Exception {
        VideoPlayerActivity player = openVideo();
        // mediaController is a private field and is read by reflection. A back key down on the
        // controller finishes the player, yet pausing the next activity afterwards must not finish
        // MainActivity.
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        start.chain.get(start.chain.size() - 1).pause();
        assertFalse(MainActivity.instance.isFinishing());
    }

    @Test
    public void unhideMovesTheVideoToTheChosenStorage() throws Exception {
        VideoPlayerActivity player = openVideo();
        // Running AsyncTasks inline makes the unhide work finish on this thread before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        player.findViewById(R.id.btnUnhide).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView storages = dialog.findViewById(com.google.android.material.R.id.list_item);
        // The dialog's list is measured and laid out so its rows exist before the negative button
        // is pressed.
        storages.measure(0, 0);
        storages.layout(0, 0, 500, 500);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the move the clip is expected under calculator/video on external storage, the
        // hidden copy gone, and the player finishing.
        File moved = new File(Environment.getExternalStorageDirectory(), "calculator/video/clip.mp4");
        assertTrue(moved.exists());
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
    }
}
