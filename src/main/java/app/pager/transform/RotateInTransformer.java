/*
 * Turns pages about their top-left corner when right of centre and their top-right corner
 * otherwise, at -90° per unit of position, with no pinning offset.
 */
package app.pager.transform;

import android.view.View;

public class RotateInTransformer extends BasePageTransformer {
  @Override
  public boolean isSlideDisabled() {
    return true;
  }

  @Override
  protected void applyTransform(View page, float position) {
    page.setPivotX(position > 0 ? 0 : page.getWidth());
    page.setPivotY(0);
    page.setRotationY(-90f * position);
  }
}
