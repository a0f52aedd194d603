/*
 * Lock screen for the app whose package arrives in the "pkgname" extra. onCreate loads every .ttf
 * asset into the application's font map, plays a circular reveal of the root view, and loads a
 * banner ad after 100 ms. It then shows one AuthanticateFragment in the pager. When the
 * "intruderselfie" preference is on, it opens the front camera and attaches a preview, and a
 * failed attempt takes one JPEG per resume. A successful attempt appends the package to
 * CalculatorApplication.logBuilder and finishes after 200 ms.
 */
package com.garnedex.calculator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.AppUtils;

import auth.AuthCallback;
import app.callbacks.FragmentChanger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garnedex.calculator.fragments.authanticatinscreen.AuthanticateFragment;
import com.garnedex.calculator.views.CustomViewPager;
import com.garnedex.myapplication.R;

import app.anim.ReverseInterpolator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AuthanticationBackWard extends AppCompatActivity implements
        AuthanticateFragment.AuthCallback ,
        FragmentChanger  ,
        AuthCallback {




    /**
     * Opened only by startIntruderCapture and released in onDestroy.
     */
    private Camera camera;
    private CameraPreview cameraPreview;


    /**
     * Allows one picture per resume. It is set after a file is written and cleared in onResume.
     */
    private  boolean photoTaken = false;
    CustomViewPager viewPager;


    /**
     * Writes the JPEG bytes to a new temp file starting with intr in files/photo/intruder selfies.
     * createTempFile throws IOException if that folder doesn't exist. The empty catch swallows it
     * and leaves photoTaken false, so the next failed attempt tries again.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {


            try {

                File pictureFile = File.createTempFile("intr", ".jpg", new File(getFilesDir(), "photo/intruder selfies"));

                if (pictureFile == null) return;

                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(bytes);
                fos.close();
                photoTaken = true;

            } catch (IOException e) {
            }
        }
    };


    /**
     * Reports only that the device declares a front camera, not whether the camera can be opened
     * now.
     */
    private  boolean hasFrontCamera() {
        if( getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {


            return true ;
        }else {
            return false;
        }

    }
    /**
     * Opens the front camera and sets JPEG output at quality 70, portrait orientation, a 90°
     * preview rotation, and the second supported picture size. Any exception is printed, for
     * example when there are fewer than two sizes. The camera is then returned as configured so
     * far, or null if opening itself failed.
     */
    public static Camera openFrontCamera()
    {
        Camera cam = null;
         Camera.Parameters  parameters =null;

        try {
            cam = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            parameters = cam.getParameters();
            Camera.Size size = parameters.getSupportedPictureSizes().get(1);
            parameters = cam.getParameters();
            parameters.set("jpeg-quality", 70);
            cam.setDisplayOrientation( 90);
            parameters.set("orientation", "portrait");
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Uses the size chosen from index 1 of the supported list, not the largest or
            // smallest.
            parameters.setPictureSize(size.width, size.height);
            cam.setParameters(parameters);
        }
        catch (Exception exception) {
            exception.printStackTrace();
    }

        return cam;
    }


    /**
     * Runs only when the "intruderselfie" preference is on and a front camera is declared. A null
     * camera still gets a preview view. Its surface callbacks then throw inside their own catches,
     * and onAuthFailed skips the capture.
     */
    private void startIntruderCapture() {

        if (AppUtils.getBooleanPref(this, "intruderselfie")) {

            try {

                if (hasFrontCamera()) {
                    camera = openFrontCamera();
                    cameraPreview = new CameraPreview(this, camera);
                    FrameLayout frameLayout = findViewById(R.id.capture);

                    frameLayout.addView(cameraPreview);
                }
            } catch (Exception e) {
                e.printStackTrace();


            }
        }

    }

    /**
     * The FragmentChanger hooks below do nothing on this one-page screen.
     */
    @Override
    public void changeFragment(Fragment fragment) {

    }

    @Override
    public void changeFragment(Fragment fragment, View imageView) {
    }

    private String pkgName ="";



    /** A wrong try: the front camera, when open, takes one intruder picture per visit. */
    @Override
    public void onAuthFailed() {
        // takePicture needs a running preview, which CameraPreview starts when its surface is
        // created.
        if (camera != null && !photoTaken) {
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * Added to the capture frame so the camera has a display surface. It starts the preview when
     * the surface is created and restarts it when the size or format changes.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder;
        private Camera camera;

        public CameraPreview(Context context, Camera camera) {
            super(context);

            this.camera = camera;
            holder = getHolder();
            holder.addCallback(this);
            // This type is deprecated and ignored from API 11 on, where the system sets it
            // automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {

            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            // With no surface yet there is nothing to draw into, so the restart is skipped.
            if (this.holder.getSurface() == null) {

                return;
            }

            try {
                // The preview must stop before the display is reset. It then starts again on the
                // changed surface.
                camera.stopPreview();
            } catch (Exception e) {

                // ignore: tried to stop a non-existent preview
            }

            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
            } catch (Exception e) {

            }
        }

        /**
         * Nothing to do here: the camera is released in the activity's onDestroy.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }



    @Override
    protected void onPause() {
        super.onPause();

    }



    /**
     * Set in onCreate to the most recently created activity. Nothing in this class clears it.
     */
    public static AuthanticationBackWard instance;


    /**
     * Reveal origin and radius, computed from the display size. For 1080 × 2340, the center is
     * (540, 1170) and the radius is 2340, the longer side.
     */
    int centerX;
    int centerY;
    float maxRadius;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);







        try {
            // list("") gives the top-level asset names. Each .ttf is loaded and stored under its
            // file name.
            for (String fontName : getAssets().list("")) {
                if (fontName.endsWith(".ttf")) {
                    CalculatorApplication.getInstance().fonts.put(fontName,
                            Typeface.createFromAsset(getAssets(), fontName));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        instance = this;

        setContentView(R.layout.new_auth_screen);

        rootView = findViewById(R.id.mainCont);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        centerX = width / 2;
        centerY = height / 2;
        maxRadius = Math.max(width, height);
        // The reveal waits for the first layout, because createCircularReveal needs an attached
        // view. The listener removes itself so the reveal runs once.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(
                                rootView, centerX, centerY, 0, maxRadius);
                anim.setInterpolator(new ReverseInterpolator());
                anim.setDuration(500);
                rootView.setVisibility(View.VISIBLE);
                anim.start();

            }
        });


        // The banner request is posted 100 ms later, after the content view is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdView mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }, 100);

        // Needs extras, like the "pkg" read in the lock dialog. A missing "pkgname" leaves pkgName
        // null.
        pkgName = getIntent().getExtras().getString("pkgname");
        fragment = new AuthanticateFragment();


        viewPager = findViewById(com.google.android.material.R.id.custom);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // One page only, and the fragment field is that page.
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return fragment;
            }

            // After a recreation the pager shows the restored page; onNewIntent must reach it.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                fragment = (AuthanticateFragment) super.instantiateItem(container, position);
                return fragment;
            }
        });




        // Runs after setContentView, since it looks up the capture frame.
        startIntruderCapture();

        // With one page, ViewPager clamps index 1 to 0, so the only page stays shown.
        viewPager.setCurrentItem(1);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new visit allows one more intruder picture.
        photoTaken = false ;



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The front camera opened in onCreate is freed for later lock screens and other apps.
        if (camera != null) {
            // Released here only. It is not released in onPause, so the camera stays held while
            // the screen is in the background.
            camera.release();
            camera = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity receives the new package. getStringExtra gives null when the extra is
        // absent.
        pkgName = intent.getStringExtra("pkgname");
        fragment.changeIcon(pkgName);
    }

    @Override
    public String getIcon() {
        return pkgName;
    }

    /**
     * super is not called, so back never leaves the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    private View rootView;

    @Override
    public void finish() {
        super.finish();
        // Zero animations replace the default exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void add(Fragment fragment) {

    }

    @Override
    public void updateAdapter(int position) {

    }

    @Override
    public void move(boolean back) {
        animateDrag(back);
    }

    @Override
    public void onAuthSucceeded() {
        onUnlocked();
    }

    @Override
    public void popFragment() {

    }

    /**
     * Scrolls the pager with a fake drag over 500 ms. The animator counts from 0 to the pager
     * width minus one padding side. Each update feeds only the change since the last frame into
     * fakeDragBy, negated when back is true. For width 1080 and right padding 40, values run 0 to
     * 1040; frames at 300 and 1040 drag by 300, then 740.
     */
    private void animateDrag(boolean back) {
        ValueAnimator dragAnimator;
        dragAnimator = ValueAnimator.ofInt(0, viewPager.getWidth() - (back ? viewPager.getPaddingLeft() : viewPager.getPaddingRight()));
        dragAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewPager.endFakeDrag();
                // Re-enables the pager only on a normal end. A cancel just ends the drag.
                viewPager.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                viewPager.endFakeDrag();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dragAnimator.setInterpolator(new ReverseInterpolator());
        dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currValue = (int) animation.getAnimatedValue();
                int currDragDistance = currValue - lastValue;
                lastValue = currValue;
                viewPager.fakeDragBy(currDragDistance * (back ? -1 : 1));
            }
        });
        dragAnimator.setDuration(500);
        // fakeDragBy throws unless a fake drag is in progress, so this must run before the
        // animator starts.
        viewPager.beginFakeDrag();
        dragAnimator.start();
    }

    @Override
    public void onUnlocked() {
        // Records the unlocked package before the delayed finish.
        CalculatorApplication.logBuilder.append(getIcon());

        // Finishing is delayed 200 ms after unlock.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);


    }

    /**
     * Replaced in instantiateItem by the fragment the pager actually shows.
     */
    private AuthanticateFragment fragment;


    /**
     * Drawer hooks with no effect on this screen.
     */
    @Override
    public void LockDrawer() {

    }

    @Override
    public void UnlockDrawer() {

    }



}
