/*
 * Base for ViewPager page animations. For every page and its position, transformPage first
 * restores rotation, scale, pivot, translation and alpha to defaults, then calls the subclass's
 * applyTransform, then the optional applyExtra hook, so each subclass only sets what it changes.
 */
package app.pager.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
  @Override
  public void transformPage(View page, float position) {
    resetPage(page, position);

    applyTransform(page, position);

    applyExtra(page, position);
  }

  protected boolean isFadeEnabled() {
    return true;
  }

  protected boolean isSlideDisabled() {
    return false;
  }

  protected void applyExtra(View page, float position) {
  }

  /**
   * reset some attributes
   */
  protected void resetPage(View page, float position) {
    final float width = page.getWidth();

    // reset attributes
    page.setRotationX(0);
    page.setRotationY(0);
    page.setRotation(0);
    page.setScaleX(1);
    page.setScaleY(1);
    page.setPivotX(0);
    page.setPivotY(0);
    page.setTranslationY(0);
    // Example: width 1080 at position 0.5 gives -540, which cancels the pager's own offset and
    // holds the page in place; subclasses that return true from isSlideDisabled keep the normal
    // slide.
    page.setTranslationX(isSlideDisabled() ? 0f : -width * position);

    if (isFadeEnabled()) {
      // Pages at or beyond one full page from centre are made fully transparent.
      page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    } else {
      page.setAlpha(1f);
    }
  }

  /**
   * apply compositive transformations
   */
  protected abstract void applyTransform(View page, float position);
}
