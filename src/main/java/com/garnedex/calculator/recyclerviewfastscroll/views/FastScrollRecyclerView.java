/*
 * Draws a scroll thumb over a RecyclerView and lets a touch on it take over scrolling.
 * onInterceptTouchEvent claims a down event that lands on the thumb, and onTouchEvent then sends
 * each move to scrollToTouch until the finger lifts or the gesture is cancelled. draw paints the
 * thumb at the place thumbTop derives from the scroll offset and, while dragging, the bubble with
 * sectionText. The dragging flag and sectionText are the state shared by the touch and drawing
 * paths, and each change ends in invalidate so the overlay is redrawn.
 */
package com.garnedex.calculator.recyclerviewfastscroll.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a fast-scroll thumb on its right edge. Dragging the thumb jumps through the
 * list; while it is dragged, a bubble beside it shows the section text of the item at that place,
 * when the adapter is a SectionTextProvider (e.g. the first letter of a contact's name).
 */
public class FastScrollRecyclerView extends RecyclerView {

    private static final int THUMB_COLOR = 0xFF9E9E9E;
    private static final int THUMB_ACTIVE_COLOR = 0xFF2196F3;
    private static final int BUBBLE_COLOR = 0xFF2196F3;
    private static final int BUBBLE_TEXT_COLOR = 0xFFFFFFFF;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Sizes are given in dp and turned into pixels once, in the constructor. At density 2, for
     * example, the thumb is 12 by 96 px and the touch strip is 56 px wide.
     */
    private final int thumbWidth;
    private final int thumbHeight;
    private final int touchWidth;
    private final int bubbleSize;
    private final int margin;
    private boolean dragging;
    private String sectionText;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = Math.round(6 * density);
        thumbHeight = Math.round(48 * density);
        touchWidth = Math.round(28 * density);
        bubbleSize = Math.round(64 * density);
        margin = Math.round(8 * density);
        bubblePaint.setColor(BUBBLE_COLOR);
        textPaint.setColor(BUBBLE_TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size uses scaledDensity, so the bubble letter follows the user's font scale,
        // unlike the other sizes.
        textPaint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The typeface of the section text in the bubble. */
    public void setPopUpTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    private boolean canFastScroll() {
        // Fast scroll needs content taller than the viewport and at least one item. Otherwise the
        // thumb is not drawn and no touch is intercepted.
        return computeVerticalScrollRange() > computeVerticalScrollExtent()
                && getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    /** Top of the thumb, following the list's scroll position. */
    private float thumbTop() {
        // The track is the distance the thumb's top can travel. Take a height of 1000 with no
        // padding and a thumb of 96: the track is 904. With range 5000, extent 1000 and offset
        // 2000, the fraction is 0.5 and the thumb top is 452.
        int track = getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight;
        int scrollable = computeVerticalScrollRange() - computeVerticalScrollExtent();
        float fraction = scrollable <= 0 ? 0f : computeVerticalScrollOffset() / (float) scrollable;
        return getPaddingTop() + Math.max(0f, Math.min(1f, fraction)) * track;
    }

    private boolean isOnThumb(float x, float y) {
        // Only touches in the rightmost touchWidth pixels count, a strip wider than the drawn
        // thumb, and the margin widens the hit area above and below it.
        if (x < getWidth() - touchWidth) {
            return false;
        }
        float top = thumbTop();
        return y >= top - margin && y <= top + thumbHeight + margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true takes the gesture from the children, so the rest of it is delivered to
        // onTouchEvent.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canFastScroll() && isOnThumb(e.getX(), e.getY())) {
            startDrag(e.getY());
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While dragging, every event is consumed, so RecyclerView's own scrolling never acts on
        // the same gesture.
        if (dragging) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    scrollToTouch(e.getY());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    sectionText = null;
                    if (getParent() != null) {
                        // Hands interception back to the parents that startDrag blocked.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(e);
    }

    private void startDrag(float y) {
        dragging = true;
        // Stops any fling in progress so it cannot move the list away from the jump.
        stopScroll();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scrollToTouch(y);
    }

    /** Scrolls to the item whose place in the list matches the touch's place along the track. */
    private void scrollToTouch(float y) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int track = getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight;
        // The touch point is treated as the thumb's centre, which is why half the thumb height is
        // subtracted. With a track of 904, a thumb of 96 and y at 500, the fraction is (500 - 48)
        // / 904 = 0.5, so 40 items give position 20. A fraction of 1 would give 40, which min
        // clamps to 39.
        float fraction = track <= 0 ? 0f : (y - getPaddingTop() - thumbHeight / 2f) / track;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int itemCount = adapter.getItemCount();
        int position = Math.min(itemCount - 1, (int) (fraction * itemCount));
        LayoutManager layoutManager = getLayoutManager();
        // An offset of 0 puts the item at the top edge. Other layout managers get only
        // scrollToPosition, which brings the item into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
        // Without a SectionTextProvider, sectionText stays null because the end of the last drag
        // cleared it, so no bubble is drawn.
        if (adapter instanceof SectionTextProvider) {
            sectionText = ((SectionTextProvider) adapter).getSectionText(position);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The overlay is painted after super.draw so that it lies on top of the items.
        super.draw(canvas);
        if (!canFastScroll()) {
            return;
        }
        float top = thumbTop();
        float right = getWidth() - margin / 2f;
        rect.set(right - thumbWidth, top, right, top + thumbHeight);
        thumbPaint.setColor(dragging ? THUMB_ACTIVE_COLOR : THUMB_COLOR);
        canvas.drawRoundRect(rect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        if (dragging && sectionText != null && !sectionText.isEmpty()) {
            float bubbleRight = right - thumbWidth - margin;
            // The bubble's bottom lines up with the thumb's centre but never rises above the top
            // padding. With a thumb top of 452, a thumb of 96 and a bubble of 128: max(0, 452 + 48
            // - 128) = 372.
            float bubbleTop = Math.max(getPaddingTop(), top + thumbHeight / 2f - bubbleSize);
            rect.set(bubbleRight - bubbleSize, bubbleTop, bubbleRight, bubbleTop + bubbleSize);
            float radius = bubbleSize / 2f;
            canvas.drawRoundRect(rect, radius, radius, bubblePaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // just enough to centre the glyphs vertically.
            float baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(sectionText, rect.centerX(), baseline, textPaint);
        }
    }

    /** Implemented by an adapter to give the bubble text for an item. */
    public interface SectionTextProvider {
        String getSectionText(int position);
    }
}
