/*
 * Touch listener for a ListView that drags a row sideways and, on release, either animates it off
 * and reports its position to DismissCallbacks.onDismiss or slides it back. ACTION_DOWN picks the
 * row and starts a VelocityTracker. ACTION_MOVE decides when the gesture becomes a swipe, then
 * moves and fades the row. ACTION_UP decides from distance or fling whether to dismiss, and reset
 * clears the per-gesture state. No new gesture starts while swiping is paused by setEnabled or by
 * the scroll listener during touch scrolling.
 */
package com.renletec.pos.wrapper.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways to dismiss it. Set it as the list's touch listener and
 * makeScrollListener() as its scroll listener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels that a finger must move sideways before a swipe starts.
     */
    private int mSlop;
    /**
     * Lowest fling speed that dismisses, in pixels per second; it is set to sixteen times the
     * system minimum.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;

    private ListView mListView;
    private DismissCallbacks mCallbacks;
    /**
     * Starts at 1 so that the first touch reads the list's width; a value below 2 means not
     * measured yet, and the start value keeps the alpha formula from dividing by zero.
     */
    private int mViewWidth = 1;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private View mDownView;
    private boolean mPaused;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    /**
     * Pauses swiping while the list is being scrolled by touch.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The width is read on touch because the list may have no size yet when this listener is
        // built.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                mDownView = null;
                int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                // Rows the callbacks refuse get no tracker, so the rest of that gesture is
                // ignored.
                if (position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted: position 12 with 10 first visible is child 2.
                    mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                }
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = position;
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returns false so the list still gets the down event for its own scrolling and
                // clicks.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts only when sideways movement exceeds the slop and vertical
                // movement is under half of it: with slop 16, dx 40 and dy 15 start a swipe, while
                // dy 25 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Subtracting the slop lets the row start from 0 rather than jump: with slop
                    // 16, deltaX 26 moves the row 10.
                    mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // the list stops its own handling of this gesture (no scroll, no click)
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX - mSwipingSlop);
                    // Alpha falls linearly and reaches 0 at half the width: with width 720, deltaX
                    // 180 gives 0.5.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Dragging past half the width dismisses toward the drag side at any speed: with
                // width 720, deltaX -400 dismisses to the left.
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                    // Otherwise a fling dismisses when its sideways speed is within the allowed
                    // range, faster than its vertical speed, and in the same direction as the
                    // drag.
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // Local copies are kept because reset clears the fields before the animation
                    // ends.
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    downView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else if (mSwiping) {
                    slideBack(mDownView);
                }
                // reset runs on every release, swipe or not, and recycles the tracker.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mDownView != null && mSwiping) {
                    // A cancelled swipe puts the row back in place.
                    slideBack(mDownView);
                }
                reset();
                break;
            }
        }
        return false;
    }

    private void slideBack(View view) {
        view.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    private void performDismiss(View view, int position) {
        // The callbacks get a one-element array holding the row's position.
        mCallbacks.onDismiss(mListView, new int[]{position});
        // the list reuses its row views, so the row is put back in place
        view.setTranslationX(0);
        view.setAlpha(1);
    }
}
