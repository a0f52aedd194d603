/*
 * Pages at or left of centre keep full size; pages to the right shrink about their middle, never
 * below 0.5. Example: position 0.3 gives scale 0.7, and position 0.6 gives 0.4, which atLeast
 * raises to 0.5.
 */
package app.pager.transform;

import android.view.View;

public class ZoomSlideTransformer extends BasePageTransformer {
    private static final float atLeast(float factor, float minFactor) {
        return factor < minFactor ? minFactor : factor;
    }

    @Override
    protected void applyTransform(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();

        final float scaleFactor = position < 0 ? 1 : Math.abs(1 - position);

        //scale setting
        float scale = atLeast(scaleFactor, .5f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(width * .5f);
        view.setPivotY(height * .5f);

        // position setting
        view.setTranslationX(position < 0 ? width * position : -width * position * .25f);
    }
}
