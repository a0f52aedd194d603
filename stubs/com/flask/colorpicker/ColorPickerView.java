// Stand-in for the colour picker library com.flask.colorpicker (not served): a small working colour
// wheel. Rings of dots run from white at the centre to full saturation at the edge, one hue per
// angle; a tap picks the nearest dot, at the current lightness.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /**
     * Only FLOWER is defined here; the library also offers CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private int density = 10;
    private float lightness = 1f;
    private float selectedHue = 0f;
    private float selectedSaturation = 0f;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        selectedHue = hsv[0];
        selectedSaturation = hsv[1];
        lightness = hsv[2];
        selectedColor = color;
        invalidate();
    }

    public void setLightness(float lightness) {
        this.lightness = Math.max(0f, Math.min(1f, lightness));
        selectedColor = colorAt(selectedHue, selectedSaturation);
        invalidate();
        notifySelected();
    }

    public float getLightness() {
        return lightness;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        // A one-element array with the selected colour, where the library returns its array of
        // initial colours.
        return new Integer[]{selectedColor};
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        if (listener != null) listeners.add(listener);
    }

    private int colorAt(float hue, float saturation) {
        return Color.HSVToColor(new float[]{hue, saturation, lightness});
    }

    private int dotsInRing(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    private float ringSpacing() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = 600;
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float spacing = ringSpacing();
        float dotRadius = spacing * 0.45f;
        for (int ring = 0; ring < density; ring++) {
            float saturation = ring / (float) (density - 1);
            int dots = dotsInRing(ring);
            for (int d = 0; d < dots; d++) {
                double angle = 2 * Math.PI * d / dots;
                float hue = (float) Math.toDegrees(angle);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorAt(hue, saturation));
                canvas.drawCircle(cx + (float) (Math.cos(angle) * ring * spacing),
                        cy - (float) (Math.sin(angle) * ring * spacing), dotRadius, paint);
            }
        }
        double selAngle = Math.toRadians(selectedHue);
        float selDistance = selectedSaturation * (density - 1) * spacing;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing * 0.15f);
        paint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (Math.cos(selAngle) * selDistance),
                cy - (float) (Math.sin(selAngle) * selDistance), dotRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float spacing = ringSpacing();
            if (spacing <= 0) return true;
            float dx = event.getX() - getWidth() / 2f;
            float dy = getHeight() / 2f - event.getY();
            int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / spacing));
            int dots = dotsInRing(ring);
            double angle = Math.atan2(dy, dx);
            if (angle < 0) angle += 2 * Math.PI;
            int dot = (int) Math.round(angle / (2 * Math.PI) * dots) % dots;
            selectedHue = (float) Math.toDegrees(2 * Math.PI * dot / dots);
            selectedSaturation = ring / (float) (density - 1);
            selectedColor = colorAt(selectedHue, selectedSaturation);
            invalidate();
            notifySelected();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void notifySelected() {
        for (OnColorSelectedListener listener : listeners) {
            listener.onColorSelected(selectedColor);
        }
    }
}
