/*
 * Builds a full-screen lock view that asks for a drawn pattern. The constructor inflates the
 * layout hidden, sets this object as the pattern widget's listener, and starts ad loading while
 * the "pur_key" preference reads "free_forever". show records the target package, cancels any
 * queued hide, loads that package's icon, makes the view visible and reapplies the stored
 * background theme. onPatternComplete checks the pattern against the stored value and reports the
 * result to the listener. scheduleReset clears the pattern and queues message 1, whose handler
 * hides the root view.
 */
package app.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garnedex.calculator.views.MaterialLockView;
import com.garnedex.myapplication.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class PatternLockScreen extends LockView implements MaterialLockView.OnPatternListener{

	Context context;
	View rootView;
	MaterialLockView patternView;
	TextView messageView;
	/**
	 * Set by show and blanked by reset; this is the value handed to onSuccess.
	 */
	String packageName;
	Listener listener;
    ImageView activityImage;
    ImageView backgroundImage;
	/**
	 * Every message it gets hides rootView; scheduleReset sends what=1 and show removes what=1, so
	 * both must keep using the same code.
	 */
	Handler handler;
	TextHolder appIcon;
    AdView adView;

    // The theme is stored as "<type>v<value>": 11 = icon resource, 12 = color resource, 14 = file in "theme"
    private void applyTheme() {
        // Worked example: "12v3" splits into "12" and "3", so the background becomes
        // themeColors[3]; the default "11v0" loads iconResIds[0].
        String str = AppUtils.getStringPref(context, "THEME_FINAL", "11v0");
        if (Integer.parseInt(str.split("v")[0]) == 11) {

                int themeIndex = Integer.parseInt(str.split("v")[1]);

                // Disk caching is turned off for this background load only; the file-theme branch
                // below keeps Glide's default caching.
                Glide.with(context).load(AppConstants.iconResIds[themeIndex]).diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundImage);
        } else if (Integer.parseInt(str.split("v")[0]) == 12) {

                int themeIndex = Integer.parseInt(str.split("v")[1]);

                backgroundImage.setImageResource(AppConstants.themeColors[themeIndex]);
        } else if (Integer.parseInt(str.split("v")[0]) == 14) {

                File dirPath = new File(context.getFilesDir(), "theme");
                // For type 14 the text after "v" is used as a file name under filesDir/theme, not
                // as an array index.
                File finalPath = new File(dirPath, str.split("v")[1]);

                Glide.with(context).load(finalPath).into(backgroundImage);
        }
    }

	public PatternLockScreen(Context context) {
		super();
		this.context = context;
		appIcon = new TextHolder();
		AppIconLoader.register(context);
		// Bound to the main looper, so delayed hides and the wrong-pattern clear run on the UI
		// thread whatever thread posted them.
		handler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				rootView.setVisibility(View.GONE);
			}
		};
		// Inflated with no parent; the caller attaches it through getView.
		rootView = LayoutInflater.from(context).inflate(R.layout.pattern_lockscreen, null, false);
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Starting invisible means scheduleReset does nothing until the first show.
		rootView.setVisibility(View.INVISIBLE);
		patternView = (MaterialLockView)rootView.findViewById(R.id.pattern);
		patternView.setOnPatternListener(this);

		messageView = (TextView)rootView.findViewById(com.google.android.material.R.id.message);
		activityImage = (ImageView) rootView.findViewById(R.id.activity_image);
		backgroundImage = (ImageView) rootView.findViewById(R.id.main_back);
        adView=(AdView)rootView.findViewById(R.id.adView);

		// The ad request is built and loaded only inside the initialization callback, once
		// MobileAds reports it is ready.
		String nag = AppUtils.getStringPref(context, "pur_key", "free_forever");
		if (nag.equals("free_forever")) {

            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    adView.loadAd(adRequest);
                }
            });
        }
	}
	
	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
		
	}

	/**
	 * MaterialLockView calls this when a pattern is finished; the pattern string must equal the
	 * stored value under passwordPatternKey exactly.
	 */
	@Override
	public void onPatternComplete(List cellList, String pattern) {
		// Success passes the package name set by show, not the drawn pattern.
		if(pattern.equals(AppUtils.getStringPref(context, AppConstants.passwordPatternKey, ""))){
			patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
			// The pattern is cleared before the listener runs, so the widget is empty if the
			// screen is shown again.
			patternView.clearPattern();
			if(listener!=null)
				listener.onSuccess(packageName);
		}
        else{
			messageView.setText(R.string.wrong_password);
			patternView.cancelPendingReset();
			patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
			// This Runnable is posted without a message code, so show's removeMessages(1) does not
			// cancel it; the wrong state clears 500 ms later.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					patternView.clearPattern();
					patternView.resetAfterError();
				}
			}, 500);
			// onFailed fires at once, before the delayed clear has run.
			if(listener!=null)
				listener.onFailed();
		}
	}

	@Override
	public void onPatternProgress(List cellList, String pattern) {

		
	}

	@Override
	public void reset() {
		// Visibility is left alone here; hiding only happens through scheduleReset's delayed
		// message.
		packageName = "";
        activityImage.setImageBitmap(null);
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
		// Only a visible screen is cleared and hidden; the hide comes 150 ms after the pattern is
		// cleared.
		if(rootView.getVisibility() == View.VISIBLE){
			patternView.clearPattern();
			handler.sendEmptyMessageDelayed(1, 150);
		}
	}

	@Override
	public void setListener(Listener listener) {
		// A null argument is ignored, so the listener set earlier stays in place.
		if(listener!=null){
			this.listener = listener;
		}
	}

	@Override
	public void show(String packageName) {
		this.packageName = packageName;
		// A hide that scheduleReset queued must not take down the screen shown again.
		handler.removeMessages(1);
		String nag = AppUtils.getStringPref(context, "pur_key", "free_forever");
		// Once the preference no longer reads "free_forever", the ad view is hidden on each show;
		// otherwise its visibility is left as it is.
		if (!nag.equals("free_forever")) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
        }
		messageView.setText(R.string.enter_password);
        // The icon comes from whatever appIcon.setText returns for the package, and Glide loads it
        // into activityImage.
        Glide.with(context).load(appIcon.setText(packageName)).into(activityImage);
		rootView.setVisibility(View.VISIBLE);
		patternView.setModes();
        // Runs on every show, so a theme change in the preference takes effect the next time the
        // screen appears.
        applyTheme();
	}
}
