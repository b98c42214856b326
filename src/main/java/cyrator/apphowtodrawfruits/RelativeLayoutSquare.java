/*
 * A RelativeLayout that ignores the height it is offered and measures with its width constraint in
 * both directions.
 */
package cyrator.apphowtodrawfruits;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class RelativeLayoutSquare extends RelativeLayout {

    public RelativeLayoutSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutSquare(Context context) {
        super(context);
    }

    @TargetApi(21)
    public RelativeLayoutSquare(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Uses the width spec for the height too, so the layout comes out square
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as both arguments makes the height follow the width: an exact
        // width of 540 px measures as 540 by 540, whatever height the parent asked for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public RelativeLayoutSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
