package wm.usceshoppingcenter.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerMapSupport extends ViewPager{

    public ViewPagerMapSupport(Context context) {
        super(context);
    }

    public ViewPagerMapSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Page 3 keeps its touch events so its content can be dragged without paging
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The index is zero-based, so this is the fourth page; reordering the adapter's pages
        // moves this exemption.
        return getCurrentItem() == 3 ? false : super.onInterceptTouchEvent(ev);
    }
}
