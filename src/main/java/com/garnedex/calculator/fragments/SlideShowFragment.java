/*
 * Shows one page of an image slideshow. getnstance stores the page position in the fragment
 * arguments, and onCreateView reads it back to ask the host ImageViewActivity for that file. Files
 * whose names end in "gif" are loaded through Glide into a plain ImageView. Other files go to a
 * SubsamplingScaleImageView, which hides the progress bar once the image has loaded. Taps on that
 * view call LockDrawer on the host, which onAttach keeps as a FragmentChanger.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garnedex.calculator.ImageViewActivity;
import app.callbacks.FragmentChanger;
import com.garnedex.myapplication.R;

import java.io.File;

public class SlideShowFragment extends Fragment {
    public static final String ARGS_KEY = "postion_selected_key";
    int postion;
    public ProgressBar progressBar;
    ImageView gifHolder;
    FragmentChanger changer;

    /**
     * Puts the position into the arguments rather than a field, because Fragment arguments are
     * kept when the fragment is recreated.
     */
    public static Fragment getnstance(int postion) {
        Fragment f = new SlideShowFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY, postion);
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_show_fragment, null, false);


        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.image_holder);

        postion = getArguments().getInt(ARGS_KEY);


        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Requires the host to be an ImageViewActivity; the position is passed to getImageFile as
        // is.
        File file = ((ImageViewActivity) getActivity()).getImageFile(postion);

        gifHolder = (ImageView) view.findViewById(R.id.gifHolder);

        // A case-sensitive suffix test, so "a.GIF" takes the other branch. For GIFs the progress
        // bar is hidden at once instead of waiting for a load event.
        if (file.getName().endsWith("gif")) {

            Glide.with(getActivity()).load(file).asGif().into(gifHolder);

            imageView.setVisibility(View.GONE);
            gifHolder.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else {
            // The progress bar stays visible until onImageLoaded below.
            imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
        }


        // Only the zoomable view gets this listener, so taps on a GIF do not reach LockDrawer.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changer.LockDrawer();
            }
        });


        // Only onImageLoaded acts. After a load error the progress bar stays visible.
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoaded() {

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });

        return view;
    }

    /**
     * Position from the arguments; it is set only once onCreateView has run and is 0 before that.
     */
    public int getPostion() {
        return postion;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentChanger. Otherwise this cast throws ClassCastException.
        changer = (FragmentChanger) activity;
    }
}
