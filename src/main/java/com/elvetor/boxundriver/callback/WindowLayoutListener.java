/*
 * Callback that receives touch events intercepted at window level.
 */
package com.elvetor.boxundriver.callback;

import android.view.MotionEvent;

/**
 * window 上層事件
 */

public interface WindowLayoutListener {
	void onInterceptTouch(MotionEvent event);
}
