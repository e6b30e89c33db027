// Stands in for the antistatic spinnerwheel library (android-spinnerwheel), which is not served.
package antistatic.spinnerwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

// Draws the current item in the middle with its neighbours above and below; dragging moves it item by item.
public class WheelVerticalView extends AbstractWheel {

    private static final int NEIGHBOUR_ALPHA = 110;

    private View[] itemViews = new View[0];
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private int itemHeight;
    private float offset;
    private float lastY;
    private float dragDistance;
    private boolean dragging;
    private ValueAnimator snapAnimator;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    private View itemView(int slot, int index, int width) {
        View view = viewAdapter.getItem(index, itemViews[slot], null);
        if (view.getLayoutParams() == null) {
            // Item views stay detached; TextView.setText needs layout params to relayout.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews[slot] = view;
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (itemViews.length != visibleItems + 2) {
            itemViews = new View[visibleItems + 2];
        }
        itemHeight = 0;
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            itemHeight = itemView(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1),
                    width - getPaddingLeft() - getPaddingRight()).getMeasuredHeight();
        }
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null || itemHeight == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerTop = (getHeight() - itemHeight) / 2f;
        int half = itemViews.length / 2;
        for (int slot = 0; slot < itemViews.length; slot++) {
            int index = currentItem + slot - half;
            if (index < 0 || index >= count) {
                continue;
            }
            View view = itemView(slot, index, width);
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + offset + (slot - half) * itemHeight);
            if (slot != half) {
                canvas.saveLayerAlpha(0, 0, width, itemHeight, NEIGHBOUR_ALPHA);
            }
            view.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || itemHeight == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                lastY = event.getY();
                dragDistance = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                dragDistance += Math.abs(dy);
                if (!dragging && dragDistance > touchSlop) {
                    dragging = true;
                    notifyScrollingStarted();
                }
                if (dragging) {
                    dragBy(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapBack();
                }
                return true;
        }
        return false;
    }

    private void dragBy(float dy) {
        int count = viewAdapter.getItemsCount();
        offset += dy;
        while (offset > itemHeight / 2f && currentItem > 0) {
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && currentItem < count - 1) {
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0)) {
            offset = 0;
        }
        invalidate();
    }

    /**
     * The library's wheel keeps moving after a fast release by flinging through its scroller, but
     * this stub never flings: on release it only animates the leftover offset back to 0 over 150
     * ms.
     */
    private void snapBack() {
        snapAnimator = ValueAnimator.ofFloat(offset, 0f);
        snapAnimator.setDuration(150);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offset = 0;
                snapAnimator = null;
                dragging = false;
                notifyScrollingFinished();
            }
        });
        snapAnimator.start();
    }
}
