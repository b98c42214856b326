/*
 * Gives pager swipes a cube turn: each page rotates 90 degrees per page of offset about its inner
 * edge.
 */
package cyrator.apphowtodrawfruits;

import android.support.v4.view.ViewPager;
import android.view.View;

public class TransformerCube implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position <= 0 ? page.getWidth() : 0);
        page.setRotationY(90 * position);
    }
}
