/*
 * Squeezes each page's width toward its outer edge as it leaves centre; for example, position -0.3
 * gives scaleX 0.7.
 */
package app.pager.transform;

import android.view.View;

public class ZoomOutTransformer extends BasePageTransformer {
    @Override
    protected void applyTransform(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
