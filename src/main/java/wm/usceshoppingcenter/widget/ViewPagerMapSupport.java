package wm.usceshoppingcenter.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import wm.usceshoppingcenter.adapters.MainPagerAdapter;

public class ViewPagerMapSupport extends ViewPager{

    public ViewPagerMapSupport(Context context) {
        super(context);
    }

    public ViewPagerMapSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The map page keeps its touch events so its content can be dragged without paging
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getCurrentItem() != MainPagerAdapter.MAP_FRAGMENT_INDEX && super.onInterceptTouchEvent(ev);
    }
}
