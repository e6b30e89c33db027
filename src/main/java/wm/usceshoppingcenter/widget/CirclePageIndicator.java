/*
 * Draws one dot for each page of a ViewPager in a row centred across the view, with the current
 * page filled and the others outlined. setViewPager links the pager and redraws on each page
 * selection, because onDraw reads the current item directly. The dot radius is 4dp, the outline a
 * third of that, and dot centres sit three radii apart. The measured height fits one dot with its
 * outline plus the vertical padding.
 */
package wm.usceshoppingcenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels; at density 2 this is 8px, and the outline is 8/3, about 2.67px.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.GRAY);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // onDraw reads the current item, so a redraw on selection is enough to move the filled
        // dot.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // Draws the pager's current page right away.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the stroke lies outside the circle on each side; with r=8 and a stroke of 2.67 the
        // height is ceil(18.67)=19px plus the padding.
        int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager that has an adapter is linked.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Centres three radii apart leave a gap of one radius between neighbouring dots.
        float step = radius * 3;
        // Width 200, step 24 and 3 pages give x=(200-48)/2=76 and dots at 76, 100 and 124, centred
        // on 100; horizontal padding is not used.
        float x = (getWidth() - step * (count - 1)) / 2f;
        // Centre of the area between the top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }
}
