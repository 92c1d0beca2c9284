/*
 * Adds pull-to-refresh and load-more to the single child it is inflated with. Every touch first
 * passes dispatchTouchEvent, which watches for an upward drag at the end of the content, and then
 * onInterceptTouchEvent or onTouchEvent, which both feed handlePull. Once a downward pull starts
 * at the top, the layout takes the gesture and moves the content and a text header together by one
 * shared offset. Releasing at or past the header height calls startRefresh, which holds the header
 * in view until finishRefresh; a shorter pull slides back through animateTo. The loading flag lets
 * only one load-more run until finishLoadmore clears it.
 */
package com.elvetor.boxundriver.view.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a RecyclerView) given in XML. Pulling the child down from its top
 * past the header height fires onRefresh; scrolling or dragging it up at its end fires onLoadmore
 * once, until finishLoadmore is called. Load-more stops after setLoadmoreFinished(true).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "释放立即刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private View content;
    private TextView header;
    /**
     * Header height in pixels: 60dp converted with the display density at construction, and also
     * the pull distance a release must reach to refresh.
     */
    private final int headerHeight;
    /**
     * System touch slop in pixels; finger travel below it counts neither as a pull nor as a
     * load-more drag.
     */
    private final int touchSlop;

    private OnRefreshLoadmoreListener listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean loadmoreFinished = false;
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * True from the move that starts a pull until up or cancel; while it is true,
     * onInterceptTouchEvent keeps the gesture from the child.
     */
    private boolean dragging = false;
    private float downY;
    /**
     * Y where the pull began, so the slop travelled before it does not count toward the offset.
     */
    private float dragStartY;
    /**
     * Current vertical translation of content and header: 0 at rest, headerHeight while a refresh
     * runs.
     */
    private float offset = 0;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Taken before the header is added, so the first XML child is the content; with no
            // child it stays null, canPull returns false and the load-more drag check is skipped.
            content = getChildAt(0);
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 means scrolling toward the end, and canScrollVertically(1) being
                    // false means the end is reached.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        tryLoadmore();
                    }
                }
            });
        }
        header = new TextView(getContext());
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setText(TEXT_PULL);
        // Added last, so it is drawn over the content; its position is set in onLayout.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header sits just above the top edge and comes into view as the content moves down.
        if (header != null) {
            header.layout(0, -headerHeight, right - left, 0);
        }
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishRefresh() {
        // The offset check also sends back a header that is still showing when no refresh was
        // started.
        if (refreshing || offset > 0) {
            refreshing = false;
            // While a finger is still down, the release branch of handlePull decides where the
            // offset goes.
            if (!dragging) {
                animateTo(0);
            }
        }
    }

    @Override
    public void finishLoadmore() {
        // Only clears the guard, so the next scroll or drag at the end can fire load-more again.
        loading = false;
    }

    public void setLoadmoreFinished(boolean finished) {
        this.loadmoreFinished = finished;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    /**
     * Sees every event, even when the child has asked not to be intercepted, so a drag upwards at
     * the end of the list always reaches load-more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here, before interception runs, so handlePull measures the pull from the
            // same point.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && ev.getY() - downY < -touchSlop && content != null && !content.canScrollVertically(1)) {
            tryLoadmore();
        }
        // Normal dispatch still runs, so interception and the child see the event as well.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handlePull(ev);
        // Once a pull has started, returning true sends the child a cancel and routes the rest of
        // the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handlePull(ev);
        // Keeps the gesture when no child took the down event, so a pull can start anywhere.
        return true;
    }

    private void handlePull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The offset is half the finger travel since dragStartY and never negative;
                    // e.g. with a 60px header, 120px of travel gives 60 and switches the header to
                    // the release text.
                    setOffset(Math.max(0, (ev.getY() - dragStartY) / 2f));
                    header.setText(offset >= headerHeight ? TEXT_RELEASE : TEXT_PULL);
                } else if (ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    dragStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A release at or past the header height refreshes; anything shorter springs
                    // back to 0.
                    if (offset >= headerHeight) {
                        startRefresh();
                    } else {
                        animateTo(0);
                    }
                }
                break;
        }
    }

    private boolean canPull() {
        return enableRefresh && !refreshing && header != null && content != null
                && !content.canScrollVertically(-1);
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(TEXT_REFRESHING);
        // Keeps the header fully in view while the listener works, until finishRefresh.
        animateTo(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void tryLoadmore() {
        if (listener != null && enableLoadmore && !loadmoreFinished && !loading && !refreshing) {
            // Set before the callback, so a listener that scrolls or loads synchronously cannot
            // fire a second load-more.
            loading = true;
            listener.onLoadmore(this);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            // Stops any older animation, so two animators never both write the offset.
            animator.cancel();
        }
        // Starts from the current offset, so an animation can begin in the middle of a drag or a
        // return.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                // Restores the pull text once the header is fully back, unless a refresh is
                // running.
                if (!refreshing && offset == 0) {
                    header.setText(TEXT_PULL);
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            // Content and header move by the same amount, which keeps the header just above the
            // content's top edge.
            content.setTranslationY(value);
        }
        if (header != null) {
            header.setTranslationY(value);
        }
    }
}
