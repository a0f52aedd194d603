/*
 * Pages at or left of centre slide normally at full size. Pages to the right are held in place
 * while they fade and shrink toward 0.75.
 */
package app.pager.transform;

import android.view.View;

public class DepthTransformer extends BasePageTransformer {

	@Override
	protected boolean isSlideDisabled() {
		return true;
	}

	@Override
	protected void applyTransform(View view, float position) {
		if (position <= 0) {
		    view.setTranslationX(0);
		    view.setScaleX(1);
		    view.setScaleY(1);
		} else if (position <= 1) { 

			// Scale the page down between 0.75 and 1
			float scale = (1 - Math.abs(position)) * 0.25f + 0.75f;

		    // Worked example: position 0.4 gives alpha 0.6 and scale 0.6 × 0.25 + 0.75 = 0.9.
		    view.setAlpha(1 - position);
		    view.setPivotY(view.getHeight() * 0.5f);
		    view.setTranslationX(view.getWidth() * -position);
		    view.setScaleX(scale);
		    view.setScaleY(scale);

		}
	}
}
