/*
 * Swings pages about the middle of their bottom edge, with no pinning offset. The rotation works
 * out to 18.75° per unit of position, so position 1 gives 18.75°.
 */
package app.pager.transform;

import android.view.View;

public class RotateBottomTransformer extends BasePageTransformer {
  @Override
  protected boolean isSlideDisabled() {
    return true;
  }

  @Override
  protected void applyTransform(View page, float position) {
    final float width = page.getWidth();
    final float height = page.getHeight();
    final float rotation = -15f * position * -1.25f;

    page.setPivotX(width * .5f);
    page.setPivotY(height);
    page.setRotation(rotation);
  }
}
