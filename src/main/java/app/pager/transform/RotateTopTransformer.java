/*
 * Swings pages about the middle of their top edge by -15° per unit of position. No pinning offset
 * is applied, and translation is set to zero again here.
 */
package app.pager.transform;

import android.view.View;

public class RotateTopTransformer extends BasePageTransformer {
  @Override
  protected boolean isSlideDisabled() {
    return true;
  }

  @Override
  protected void applyTransform(View page, float position) {
    final float width = page.getWidth();
    final float rotation = -15f * position;

    page.setPivotX(width * .5f);
    page.setPivotY(0);
    page.setTranslationX(0);
    page.setRotation(rotation);
  }
}
