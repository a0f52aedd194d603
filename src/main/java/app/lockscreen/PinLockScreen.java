/*
 * Builds a full-screen lock view that takes a four-digit PIN from on-screen buttons. The
 * constructor inflates the layout hidden, starts ads while "pur_key" reads "free_forever", then
 * bindViews sends the ten digit buttons to onPress and the back button to a listener that deletes
 * one digit, shuffling the button labels when the "randomKeys" preference is set. onPress collects
 * digits in input and checks them against the stored value on the fourth press. A match notifies
 * the listener with the package from show; a mismatch blocks input for 500 ms while the indicator
 * shakes. scheduleReset clears the entry and hides the view after 500 ms, and show cancels that
 * hide, reapplies the theme and shuffles the keys again.
 */
package app.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.cover.AppIconLoader;
import app.cover.TextHolder;
import app.util.AppConstants;
import app.util.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.garnedex.calculator.views.BigButtonView;
import com.garnedex.calculator.views.Indicator;
import com.garnedex.myapplication.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PinLockScreen extends LockView implements BigButtonView.OnPressListener {

    View rootView;
    Context context;
    /**
     * Holds the digits typed so far; it never grows past four characters, because the fourth press
     * always triggers a check and then empties it.
     */
    private String input = "";
    /**
     * False only during the 500 ms after a wrong PIN; onPress drops presses while it is false, and
     * scheduleReset sets it back to true.
     */
    private boolean accepting = true;
    private TextView messageView;
    Handler handler;
    Indicator indicator;
    ImageView activityImage;
    ImageView backgroundImage;
    TextHolder appIcon;
    /**
     * Set by show and blanked by reset; this is the value handed to onSuccess.
     */
    private String packageName;
    Listener listener;
    AdView adView;

    // The theme is stored as "<type>v<value>": 11 = icon resource, 12 = color resource, 14 = file in "theme"
    private void applyTheme() {
        String str = AppUtils.getStringPref(context, "THEME_FINAL", "11v0");
        if (Integer.parseInt(str.split("v")[0]) == 11) {

                int themeIndex = Integer.parseInt(str.split("v")[1]);

                Glide.with(context).load(AppConstants.iconResIds[themeIndex]).into(backgroundImage);
        } else if (Integer.parseInt(str.split("v")[0]) == 12) {

                int themeIndex = Integer.parseInt(str.split("v")[1]);

                backgroundImage.setImageResource(AppConstants.themeColors[themeIndex]);
        } else if (Integer.parseInt(str.split("v")[0]) == 14) {

                File dirPath = new File(context.getFilesDir(), "theme");
                File finalPath = new File(dirPath, str.split("v")[1]);

                Glide.with(context).load(finalPath).into(backgroundImage);
        }
    }

    public PinLockScreen(Context context) {
        super();
        this.context = context;
        // Every message it gets hides rootView; scheduleReset sends what=1 and show removes
        // what=1, so both must keep using the same code.
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                rootView.setVisibility(View.GONE);
            }
        };
        rootView = LayoutInflater.from(context).inflate(R.layout.pin_lock_screen, null, false);
        // Starting invisible means scheduleReset never queues a hide before the first show.
        rootView.setVisibility(View.INVISIBLE);
        backgroundImage = (ImageView)rootView.findViewById(R.id.imageView);
        appIcon = new TextHolder();
        AppIconLoader.register(context);
        activityImage = (ImageView) rootView.findViewById(R.id.activity_image_pin);
        adView=(AdView)rootView.findViewById(R.id.adView);
        String nag = AppUtils.getStringPref(context, "pur_key", "free_forever");
        // The initialization callback is empty; the ad request is built and loaded right after
        // initialize is called.
        if (nag.equals("free_forever")) {

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }
        // Must run after inflation, because it looks up the indicator, message and buttons inside
        // rootView.
        bindViews();
    }

    private void bindViews() {
        indicator = (Indicator) rootView.findViewById(R.id.indicator);
        // Four matches the onPress rule that checks the PIN when a digit arrives with three
        // already in input.
        indicator.setPasswordLength(4);
        messageView = (TextView) rootView.findViewById(R.id.message_pin);
        // Shuffles the labels once at construction; show shuffles them again each time the screen
        // appears.
        randomizeKeys(rootView);
        ((BigButtonView) rootView.findViewById(R.id.button_1)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_2)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_3)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_4)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_5)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_6)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_7)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_8)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_9)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_0)).setOnPressListener(this);
        ((BigButtonView) rootView.findViewById(R.id.button_b)).setOnPressListener(new BigButtonView.OnPressListener() {
            @Override
            public void onPress(String what) {
                // Pressing back on an empty entry does nothing; otherwise input and the indicator
                // each lose one digit, so they stay in step.
                if (input.length() != 0) {
                    input = input.substring(0, input.length() - 1);
                    indicator.delete();
                }
            }
        });
    }

    private void randomizeKeys(View rootView) {
        // With the "randomKeys" preference off, the buttons keep the labels from the layout.
        if(AppUtils.getBooleanPref(context,"randomKeys")) {
            // Arrays.asList gives a fixed-size list that Collections.shuffle can still reorder in
            // place; after the shuffle, list.get(0) becomes button_1's label, and so on through
            // list.get(9) on button_0.
            List<String> list = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
            //Randomizing the numbers
            Collections.shuffle(list);
            ((BigButtonView) rootView.findViewById(R.id.button_1)).setText(list.get(0));
            ((BigButtonView) rootView.findViewById(R.id.button_2)).setText(list.get(1));
            ((BigButtonView) rootView.findViewById(R.id.button_3)).setText(list.get(2));
            ((BigButtonView) rootView.findViewById(R.id.button_4)).setText(list.get(3));
            ((BigButtonView) rootView.findViewById(R.id.button_5)).setText(list.get(4));
            ((BigButtonView) rootView.findViewById(R.id.button_6)).setText(list.get(5));
            ((BigButtonView) rootView.findViewById(R.id.button_7)).setText(list.get(6));
            ((BigButtonView) rootView.findViewById(R.id.button_8)).setText(list.get(7));
            ((BigButtonView) rootView.findViewById(R.id.button_9)).setText(list.get(8));
            ((BigButtonView) rootView.findViewById(R.id.button_0)).setText(list.get(9));
        }
    }

    @Override
    public void reset() {
        // Only the icon and package are cleared; the typed digits are cleared by scheduleReset.
        activityImage.setImageBitmap(null);
        packageName = "";
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void scheduleReset() {
        // The entry is cleared at once even when the view is hidden; only the hide depends on
        // visibility, and it follows 500 ms later.
        accepting = true;
        input = "";
        indicator.clear();
        if (rootView.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public void setListener(Listener listener) {
        // A null argument is ignored, so the listener set earlier stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void show(String packageName) {
        String nag = AppUtils.getStringPref(context, "pur_key", "free_forever");
        // Once the preference no longer reads "free_forever", the ad view is hidden on each show.
        if (!nag.equals("free_forever")) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
        this.packageName = packageName;
        // A hide that scheduleReset queued must not take down the screen shown again.
        handler.removeMessages(1);
        // Runs on every show, so a theme change in the preference takes effect the next time the
        // screen appears.
        applyTheme();
        Glide.with(context).load(appIcon.setText(packageName)).into(activityImage);
        rootView.setVisibility(View.VISIBLE);
        // When randomKeys is on, each showing gets a new button order.
        randomizeKeys(rootView);
    }

    @Override
    public void onPress(String what) {
        // Presses that arrive during the 500 ms lockout after a wrong PIN are dropped, not queued.
        if (accepting) {
            // Worked example: with "123" typed, pressing "4" makes "1234", which is then compared
            // with the stored value. The check only ever runs on four digits, so a stored value of
            // any other length never matches.
            if (input.length() == 3) {
                input += what;
                indicator.add();
                // Success passes the package name set by show, not the PIN typed.
                if (input.equals(AppUtils.getStringPref(context, AppConstants.passwordPatternKey, ""))) {
                    indicator.clear();
                    input = "";
                    if(listener!=null)
                        listener.onSuccess(packageName);
                } else {
                    messageView.setText(R.string.wrong_password);
                    // Input is emptied at once, but the indicator keeps its dots until the delayed
                    // Runnable clears it along with the shake.
                    accepting = false;
                    input = "";
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.shakerf);

                    if(listener!=null)
                        listener.onFailed();
                    indicator.startAnimation(anim);
                    // new Handler() uses the calling thread's looper rather than this.handler, and
                    // posts a Runnable rather than message 1, so show's removeMessages(1) does not
                    // cancel this unlock of input.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            accepting = true;
                            indicator.clearAnimation();
                            indicator.clear();
                        }
                    }, 500);
                }
            } else {
                // The first three digits are only stored and shown as dots; no check runs yet.
                input += what;
                indicator.add();
            }
        }
    }
}
