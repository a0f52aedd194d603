/*
 * Tips each page about its horizontal centre line by -180° per unit of position, and hides it once
 * the turn passes ±90°, which is half a page.
 */
package app.pager.transform;

import android.view.View;

public class FlipXTransformer extends BasePageTransformer {
  @Override
  protected void applyTransform(View page, float position) {
    float rotation = -180f * position;
    page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
    page.setPivotX(page.getWidth() * .5f);
    page.setPivotY(page.getHeight() * .5f);
    page.setRotationX(rotation);
  }
}
