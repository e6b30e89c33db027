/*
 * Turns a sideways drag on a RecyclerView row into swipe-to-dismiss. ACTION_DOWN picks the child
 * under the finger and starts a VelocityTracker only if the row has an adapter position and
 * canDismiss agrees. ACTION_MOVE decides whether the drag is horizontal, then shifts and fades the
 * row. ACTION_UP either animates the row off the side or back into place. Each finished dismiss
 * animation is queued, and onDismiss is called once, when the last running one ends, with every
 * queued position. The flag set by makeScrollListener blocks new gestures while the list is being
 * dragged.
 */
package wm.usceshoppingcenter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Swiping a row sideways past half its width, or flinging it, slides it out and reports it dismissed.
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per ACTION_DOWN; false means no tracker is made, so the rest of
     * that gesture is ignored. onDismiss gets positions largest first, so removing them from the
     * adapter in array order never shifts a position still to be removed.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    /**
     * Pixels the finger must travel sideways before a swipe starts; it is also taken off the row's
     * offset, so the row does not jump when the swipe begins.
     */
    private final int slop;
    /**
     * Sixteen times the system minimum, so only fast flings count: a system minimum of 50 px/s
     * gives 800 px/s.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    /**
     * Filled as dismiss animations end and emptied together once no animation is left. Both lists
     * are appended in the same order.
     */
    private final List<Integer> pendingPositions = new ArrayList<Integer>();
    private final List<View> pendingViews = new ArrayList<View>();
    /**
     * Dismiss animations started but not yet ended; raised on ACTION_UP and lowered in
     * performDismiss.
     */
    private int dismissAnimationRefCount;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The slop with the swipe's sign: positive for a rightward swipe, negative for a leftward one.
     */
    private int swipingSlop;
    /**
     * Non-null exactly while a dismissible row is being tracked; MOVE, UP and CANCEL do nothing
     * without it.
     */
    private VelocityTracker velocityTracker;
    private int downPosition = RecyclerView.NO_POSITION;
    private View downView;
    private boolean paused;

    public SwipeDismissRecyclerViewTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        this.slop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * Pausing only works if the returned listener is registered on the list, because this is the
     * only place that sets paused.
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only DRAGGING pauses; a list that is idle or still settling from a fling lets a
                // new swipe begin.
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                // The row is found with coordinates local to the list, but the deltas below use
                // raw screen coordinates, so moving the row does not change them.
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = recyclerView.getChildAdapterPosition(downView);
                    // NO_POSITION or a refusal clears downView, and no tracker is made.
                    if (downPosition != RecyclerView.NO_POSITION && callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // Returning false leaves taps and scrolls on the row to the RecyclerView.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // The swipe starts only when the horizontal move beats the slop and the vertical
                // move is under half of it. With slop 24, deltaX 30 and deltaY 14 start a swipe,
                // but deltaY 16 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Parents may no longer intercept, and the synthetic cancel makes the
                    // RecyclerView drop its own handling of this gesture. The obtained copy is
                    // recycled after use.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    recyclerView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    float width = downView.getWidth();
                    // The offset lags the finger by the slop: with slop 24, deltaX 40 moves the
                    // row 16 px.
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Alpha falls linearly and reaches 0 at half the width: on a 720 px row,
                    // deltaX 180 gives 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    // Consuming the move keeps the list from scrolling while the row slides.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // The unit 1000 gives pixels per second, matching the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // The distance rule uses integer halving: a 721 px row needs more than 360 px.
                if (Math.abs(deltaX) > downView.getWidth() / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling only dismisses if it goes the way the row was dragged. deltaX -50
                    // with velocityX +900 is a fling back, so the row snaps back.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // Copied to finals because reset clears the fields long before the animation
                    // ends.
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Counted before the animation starts, so performDismiss can batch rows swiped
                    // in quick succession.
                    ++dismissAnimationRefCount;
                    dismissView.animate()
                            .translationX(dismissRight ? dismissView.getWidth() : -dismissView.getWidth())
                            .alpha(0f)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view's animator keeps its listener, so it is cleared
                                    // here to stop a later animation on this row from dismissing
                                    // it again.
                                    dismissView.animate().setListener(null);
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (swiping) {
                    // The listener is set to null so any earlier dismiss listener cannot fire when
                    // the row returns.
                    downView.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    downView.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Requires a live tracker; both callers check for one. It leaves paused and the pending lists
     * alone.
     */
    private void reset() {
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    private void performDismiss(View dismissView, int dismissPosition) {
        pendingPositions.add(dismissPosition);
        pendingViews.add(dismissView);
        // Ends that come while other animations still run only queue their row. Two rows swiped in
        // quick succession give one onDismiss call with both.
        if (--dismissAnimationRefCount > 0) {
            return;
        }
        // Largest position first, for example [2, 5] becomes [5, 2].
        Collections.sort(pendingPositions, Collections.<Integer>reverseOrder());
        int[] positions = new int[pendingPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = pendingPositions.get(i);
        }
        callbacks.onDismiss(recyclerView, positions);
        // Rows are recycled, so the swiped views are put back for reuse.
        for (View view : pendingViews) {
            view.setAlpha(1f);
            view.setTranslationX(0f);
        }
        // Emptied so the next batch starts fresh.
        pendingPositions.clear();
        pendingViews.clear();
    }
}
