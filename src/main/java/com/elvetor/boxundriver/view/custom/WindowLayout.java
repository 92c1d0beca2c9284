/*
 * Reports each touch event passing through its interception step to one optional listener, then
 * intercepts exactly as a plain RelativeLayout would. The listener is held through a
 * WeakReference, so the layout does not keep it alive. Once the listener is collected, reporting
 * simply stops. Events delivered straight to onTouchEvent, without passing interception, are not
 * reported.
 */
package com.elvetor.boxundriver.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvetor.boxundriver.callback.WindowLayoutListener;

import java.lang.ref.WeakReference;

public class WindowLayout extends RelativeLayout {
    public WindowLayout(Context context) {
        super(context);
    }

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WindowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Holds at most one listener; null means none is set.
     */
    private WeakReference<WindowLayoutListener> weakRefListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener only observes the event; its result does not change whether this layout
        // intercepts.
        if (weakRefListener != null && weakRefListener.get() != null)
            weakRefListener.get().onInterceptTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Passing null removes the current listener. Any other listener replaces the previous one
     * rather than being added alongside it.
     */
    public void addWindowLayoutListener(WindowLayoutListener listener) {
        if (listener == null) {
            if (weakRefListener != null) {
                weakRefListener.clear();
                weakRefListener = null;
            }
        } else {
            if (weakRefListener != null) {
                weakRefListener.clear();
            }
            weakRefListener = new WeakReference<>(listener);
        }
    }
}
