package app.anim;

import android.view.animation.Interpolator;

/**
 * Runs an animation backwards: the fraction is mirrored, so it starts at the end state.
 */
public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // For the usual range 0..1 this equals 1 - input, so an input of 0.25 gives 0.75.
        return Math.abs(input - 1f);
    }
}
