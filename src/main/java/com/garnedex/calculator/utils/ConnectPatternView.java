/*
 * Draws up to nine nodes laid out as a 3x3 grid inside the view's padding and lets the user
 * connect them by dragging. gridSize chooses which of the nine positions are active through
 * patternOrder; init scales sizes by screen density and reads the XML attributes, and
 * onSizeChanged must place the node rectangles before drawing or touch handling uses them.
 * Touching a node starts a pattern, moving adds each newly touched node with a short vibration,
 * and lifting the finger disables the view for animationDelay milliseconds, after which the
 * pattern is cleared. selectedNodes, kept in touch order, is the state shared by the touch handler
 * and the drawing methods.
 */
package com.garnedex.calculator.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.garnedex.myapplication.R;

import java.util.ArrayList;

/**
 * Connect Pattern View.
 * Support grid modes: 2, 3, 5, 9.
 */
public class ConnectPatternView extends View {

    /**
     * Number of active nodes; only 2, 3, 5 and 9 set patternOrder in init.
     */
    private int gridSize = 9;
    /**
     * Indices into nodeRects (0 to 8, row by row from the top left) that are drawn and
     * touch-tested, in the order the touch tests run.
     */
    private int[] patternOrder;
    /**
     * Milliseconds the finished pattern stays on screen, with the view disabled, after the finger
     * lifts.
     */
    private final long animationDelay = 300;

    private final int modeNone = 0;
    private final int modeRow = 1;
    private final int modeError = 2;

    private int lineColor = 0xFF000000;
    private int nodeColor = 0xFFCCCCCC;

    /**
     * Default sizes in dp; init multiplies each by the display density, e.g. nodeRadius 14 at
     * density 2.625 becomes 36 px because the int cast drops the 0.75.
     */
    private int touchRadius = 7;
    private int nodeRadius = 14;
    private int nodeSize = 28;
    private int touchSize = 48;

    private int mode = modeRow;

    /**
     * Geometry of the padded content area, computed in onSizeChanged; centerX and centerY place
     * the middle column and row.
     */
    private int paddingLeft;
    private int paddingTop;
    private int rightEdge;
    private int bottomEdge;
    private int centerX;
    private int centerY;

    private Drawable nodeDrawable;
    private Vibrator vibrator;

    private Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect touchRect = new Rect();
    /**
     * Always nine slots, one per grid position whatever gridSize is; positions left out of
     * patternOrder get rectangles too but are never drawn or touch-tested.
     */
    private Rect[] nodeRects = new Rect[9];
    /**
     * Grid indices of the touched nodes in touch order, without duplicates; consecutive entries
     * are joined by lines.
     */
    private ArrayList selectedNodes = new ArrayList<>();

    public ConnectPatternView(Context context) {
        super(context);
        init(context, null);
    }

    public ConnectPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ConnectPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * draw nodes on screen.
     *
     * @param canvas canvas
     */
    private void drawNodes(Canvas canvas) {
        for (int i = 0; i < patternOrder.length; i++) {
            int index = patternOrder[i];
            // selected
            if (selectedNodes.indexOf(index) > -1) {
                // Selected nodes are drawn as filled circles of nodeRadius in nodeColor at the
                // centre of their rectangle.
                canvas.drawCircle(nodeRects[index].centerX(),
                        nodeRects[index].centerY(), nodeRadius, nodePaint);
            } else if (nodeDrawable != null) {
                // Without the drawable attribute unselected nodes are not drawn.
                nodeDrawable.setBounds(nodeRects[index]);
                nodeDrawable.draw(canvas);
            }
        }
    }

    private void drawLine(Canvas canvas, Rect node1, Rect node2) {

        canvas.drawLine(
                node1.centerX(),
                node1.centerY(),
                node2.centerX(),
                node2.centerY(),
                linePaint);
    }

    private void drawTouchLine(Canvas canvas) {
        if (touchRect.height() > 0
                && touchRect.width() > 0 && !selectedNodes.isEmpty()) {
            // Draws from the last selected node to the finger. ACTION_UP zeroes touchRect, which
            // hides this line, and a touch that selected no node has no line.
            Rect node1 = nodeRects[(int) selectedNodes.get(selectedNodes.size() - 1)];
            Rect node2 = touchRect;
            drawLine(canvas, node1, node2);
        }
    }

    /**
     * Draw lines of selected nodes
     *
     * @param canvas canvas
     */
    private void drawSelectedLines(Canvas canvas) {

        // With n selected nodes this draws n-1 segments, each from one node to the next; with 0 or
        // 1 node the loop does not run.
        int i = 0;
        while (i < selectedNodes.size() - 1) {
            Rect node1 = nodeRects[(int) selectedNodes.get(i)];
            Rect node2 = nodeRects[(int) selectedNodes.get(i + 1)];
            drawLine(canvas, node1, node2);
            i++;
        }
    }

    @SuppressWarnings("deprecation")
    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;

        touchRadius *= density;
        nodeRadius *= density;
        nodeSize *= density;
        touchSize *= density;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ConnectPatternView);
        try {
            // pattern
            gridSize = arr.getInt(R.styleable.ConnectPatternView_cpv_gridSize, gridSize);

            // line
            lineColor = arr.getColor(R.styleable.ConnectPatternView_cpv_lineColor, lineColor);

            // nodes
            nodeRadius = (int) arr.getDimension(R.styleable.ConnectPatternView_cpv_nodeRadius, nodeRadius);
            // nodeSize is derived again from nodeRadius, so an XML radius also resizes the node
            // rectangles, and the density-scaled nodeSize from above is replaced.
            nodeSize = nodeRadius * 2;
            nodeColor = arr.getColor(R.styleable.ConnectPatternView_cpv_nodeColor, nodeColor);
            // Dimension attributes come back in pixels, so the defaults passed here are the
            // already scaled values.
            touchRadius = (int) arr.getDimension(R.styleable.ConnectPatternView_cpv_touchRadius, touchRadius);

            nodeDrawable = arr.getDrawable(R.styleable.ConnectPatternView_cpv_nodeDrawable);

            // mode
            mode = arr.getInt(R.styleable.ConnectPatternView_cpv_mode, mode);

        } finally {
            arr.recycle();
        }

        // 2 activates the top corners (0 and 2), 3 adds the centre (4), 5 uses the four corners
        // plus the centre, and 9 uses every position.
        switch (gridSize) {
            case 2:
                patternOrder = new int[]{0, 2};
                break;
            case 3:
                patternOrder = new int[]{0, 2, 4};
                break;
            case 5:
                patternOrder = new int[]{0, 2, 4, 6, 8};
                break;
            case 9:
                patternOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
                break;
        }

        nodePaint.setColor(nodeColor);
        linePaint.setColor(lineColor);
        // touchRadius also sets the stroke width of the pattern lines and of the finger line.
        linePaint.setStrokeWidth(touchRadius);
    }

    /**
     * calculate node rects
     */
    private void computeNodeRects() {
        // Edge nodes sit flush against the padded edges, while the middle column and row are
        // centred on centerX and centerY; e.g. width 300 with no padding and nodeRadius 14 puts
        // node 4 from 136 to 164 across and node 2 from 272 to 300.
        nodeRects[0] = new Rect(
                paddingLeft,
                paddingTop,
                paddingLeft + nodeSize,
                paddingTop + nodeSize);

        nodeRects[1] = new Rect(
                centerX - nodeRadius,
                paddingTop,
                centerX + nodeRadius,
                paddingTop + nodeSize);

        nodeRects[2] = new Rect(
                rightEdge - nodeSize,
                paddingTop,
                rightEdge,
                paddingTop + nodeSize);

        nodeRects[3] = new Rect(
                paddingLeft,
                centerY - nodeRadius,
                paddingLeft + nodeSize,
                centerY + nodeRadius);

        nodeRects[4] = new Rect(
                centerX - nodeRadius,
                centerY - nodeRadius,
                centerX + nodeRadius,
                centerY + nodeRadius);

        nodeRects[5] = new Rect(
                rightEdge - nodeSize,
                centerY - nodeRadius,
                rightEdge,
                centerY + nodeRadius);

        nodeRects[6] = new Rect(
                paddingLeft,
                bottomEdge - nodeSize,
                paddingLeft + nodeSize,
                bottomEdge);

        nodeRects[7] = new Rect(
                centerX - nodeRadius,
                bottomEdge - nodeSize,
                centerX + nodeRadius,
                bottomEdge);

        nodeRects[8] = new Rect(
                rightEdge - nodeSize,
                bottomEdge - nodeSize,
                rightEdge,
                bottomEdge);
    }

    /**
     * Set touch rect
     *
     * @param e MotionEvent
     */
    private void setTouchPoint(MotionEvent e) {
        // Half the side of the touch square is touchRadius, but never less than touchSize/12; at
        // density 3, touchSize is 144 px, so the floor is 12 px and a touchRadius of 21 px stays
        // as it is.
        int radius = touchRadius;
        if (touchRadius < touchSize / 12) {
            radius = touchSize / 12;
        }
        touchRect.top = (int) e.getY() - radius;
        touchRect.left = (int) e.getX() - radius;
        touchRect.bottom = (int) e.getY() + radius;
        touchRect.right = (int) e.getX() + radius;
    }

    public void setOnConnectPatternListener(PatternListener listener) {

    }

    public void setModeError() {

    }

    /**
     * Pattern listener interface
     */
    public interface PatternListener {

    }

    /**
     * Lines are drawn first so that the nodes painted after them cover the line ends.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelectedLines(canvas);
        drawTouchLine(canvas);
        drawNodes(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // top left
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();

        // right bottom
        rightEdge = w - getPaddingRight();
        bottomEdge = h - getPaddingBottom();

        // center
        centerX = paddingLeft + (rightEdge - paddingLeft) / 2;
        // Integer division: a content area from 0 to 301 gives a centre of 150.
        centerY = paddingTop + (bottomEdge - paddingTop) / 2;

        // The node rectangles are rebuilt on every size change, so they match the current size and
        // padding.
        computeNodeRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is also the path taken during the delay after ACTION_UP, when the view has disabled
        // itself.
        if (!isEnabled()) {
            // disable
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setTouchPoint(event);
                // Only the first active node hit, in patternOrder order, starts a pattern;
                // returning true claims the gesture so the later MOVE and UP events arrive here.
                for (int i = 0; i < patternOrder.length; i++) {
                    int pos = patternOrder[i];
                    if (touchRect.intersect(nodeRects[pos])) {
                        selectedNodes.add(pos);
                        vibrator.vibrate(100);
                        return true;
                    }
                }
                // A touch that hits no node returns false, so the view does not receive the rest
                // of that gesture.
                break;
            case MotionEvent.ACTION_MOVE:
                setTouchPoint(event);

                // Every active node that the touch square crosses and that is not yet selected is
                // appended, so one fast move can add more than one node.
                for (int i = 0; i < patternOrder.length; i++) {
                    int pos = patternOrder[i];
                    if (touchRect.intersect(nodeRects[pos])
                            && !selectedNodes.contains(pos)) {
                        vibrator.vibrate(100);
                        selectedNodes.add(pos);
                    }
                }
                // Redraws on every move so the finger line follows the touch.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // disable
                setEnabled(false);
                // clear
                touchRect.left = 0;
                // With touchRect collapsed to zero, drawTouchLine skips the finger line while the
                // finished pattern is still shown.
                touchRect.right = 0;
                touchRect.top = 0;
                touchRect.bottom = 0;

                // delay invoke
                postDelayed(new Runnable() {
                    // Runs on the UI thread animationDelay milliseconds after the lift and ends
                    // the disabled period.
                    @Override
                    public void run() {
                        // enable, and clear the pattern for the next gesture
                        setEnabled(true);
                        selectedNodes.clear();
                        invalidate();
                    }
                }, animationDelay);
                // The lift is consumed whether or not any node was selected.
                return true;
            default:
                break;
        }
        return false;
    }
}
