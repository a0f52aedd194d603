/*
 * Turns pages about their left edge at mid-height, or their right edge when left of centre, at 90°
 * per unit of position, with no pinning offset.
 */
package app.pager.transform;

import android.view.View;

public class RotateOutTransformer extends BasePageTransformer {
  @Override
  public boolean isSlideDisabled() {
    return true;
  }

  @Override
  protected void applyTransform(View page, float position) {
    page.setPivotX(position < 0 ? page.getWidth() : 0);
    page.setPivotY(page.getHeight() * .5f);
    page.setRotationY(90f * position);
  }
}
