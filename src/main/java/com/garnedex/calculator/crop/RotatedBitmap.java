/*
 * Pairs a bitmap with a rotation in degrees and derives the bitmap's size once turned, plus a
 * matrix that draws it rotated about its centre into that size. The constructor reduces the
 * rotation modulo 360, so 450 becomes 90, while setRotation stores its value as given.
 */
package com.garnedex.calculator.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap {
  private Bitmap bitmap;
  private int rotation;

  public RotatedBitmap(Bitmap bitmap, int rotation) {
    this.bitmap = bitmap;
    this.rotation = rotation % 360;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getRotatedHeight() {
    if (bitmap == null) return 0;
    return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
  }

  public Matrix createRotationMatrix() {
    Matrix matrix = new Matrix();
    if (bitmap != null && rotation != 0) {
      // Moving the centre to the origin makes the rotation turn the bitmap about its middle; the
      // post-translate then shifts it back by half of the possibly swapped size.
      matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
      matrix.postRotate(rotation);
      matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
    }
    return matrix;
  }

  public int getRotation() {
    return rotation;
  }

  public int getRotatedWidth() {
    if (bitmap == null) return 0;
    return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
  }

  public boolean isSideways() {
    // Odd multiples of 90 swap width and height: 90 gives 1 and 270 gives 3, both odd, while 180
    // gives 2.
    return ((rotation / 90) % 2) != 0;
  }

  public void recycle() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

}
