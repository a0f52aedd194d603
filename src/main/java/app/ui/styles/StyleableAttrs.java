package app.ui.styles;

import com.garnedex.myapplication.R;

/**
 * The attribute sets of the app's own views, as declared in res/values (declare-styleable); each
 * view reads its values by index in the declared order.
 */
public final class StyleableAttrs {

    /** mode, lineColor, nodeRadius, nodeDrawable, nodeColor, touchRadius, gridSize. */
    public static final int[] ConnectPatternView = R.styleable.ConnectPatternView;

    /** customFont: a key into the application's fonts map. */
    public static final int[] textViewPlus = R.styleable.TextViewPlus;

    private StyleableAttrs() {
    }
}
