/*
 * A horizontally scrolling row of tabs for a ViewPager. setViewPager registers a page listener,
 * then builds one tab of equal width for each adapter page. The listener records the scroll
 * position and offset that onDraw uses to slide the underline between tabs, and it forwards every
 * event to an optional delegate. Selecting a page sets the selected state on the tabs and scrolls
 * the strip to centre the chosen tab. Adapters that implement TabProvider also supply a tab icon
 * and an underline colour for each page.
 */
package wm.usceshoppingcenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A tab per page (title, state-list icon); the underline takes the current page's indicator colour.
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Optional for the adapter: when implemented, the icon is drawn above each title and the
     * colour is used for the underline.
     */
    public interface TabProvider {
        int getPageIconResId(int position);

        int getIndicatorColor(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * The strip keeps its own pager listener, so callers get page events through this delegate; it
     * is read on each event, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the leftmost visible page during a scroll; currentPositionOffset is the fraction,
     * from 0 up to 1, scrolled toward the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the weighted tabs stretch over the whole width when they fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // 3dp in pixels.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position and offset are recorded for onDraw, and invalidate lets the
                // underline follow the finger.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection is handled apart from scrolling because it also changes the selected
                // state and the strip's scroll.
                selectTab(position);
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // At rest, the offset is reset to 0 on the pager's current item so the underline
                // sits exactly on one tab.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentPosition = pager.getCurrentItem();
                    currentPositionOffset = 0f;
                    invalidate();
                }
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Tabs are built only here, so the pager must already have its adapter, and later changes
        // to its pages need another call to setViewPager.
        createTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private void createTabs() {
        // Clears earlier tabs so a second setViewPager does not duplicate them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            if (adapter instanceof TabProvider) {
                // The resource goes in the top slot, so the icon sits above the title; 0 leaves
                // the other sides empty.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((TabProvider) adapter).getPageIconResId(i), 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts the underline on the pager's current page with no offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        selectTab(currentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The selected state lets state-list icons and colours mark the chosen tab.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Puts the tab's centre at the strip's centre: a tab with left 300 and width 100 in a
            // strip 400 wide gives 300 - 150 = 150; smoothScrollTo keeps the value within the
            // scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs yet or the position is past the last tab.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab: tab 0 at 0..100 and tab 1 at 100..200 with offset
        // 0.25 give 25..125.
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof TabProvider) {
            // The colour switches once the scroll passes halfway, so offset 0.6 on page 2 uses
            // page 3's colour; colours are not blended.
            int colorPosition = currentPositionOffset > 0.5f ? currentPosition + 1 : currentPosition;
            indicatorPaint.setColor(((TabProvider) adapter).getIndicatorColor(colorPosition));
        }
        // A bar indicatorHeight tall along the bottom edge; without a TabProvider the paint keeps
        // its default colour, black.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
