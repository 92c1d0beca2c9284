/*
 * Draws a horizontal bar whose filled part is a drawable clipped to the share progress/max of the
 * padded width. The three-argument constructor, which the other two reach, reads max, progress and
 * the drawable from XML attributes, defaulting to 100, 0 and a solid blue fill. setMax and
 * setProgress store values without clamping and request a redraw, and onDraw recomputes the filled
 * width from them each time.
 */
package com.elvetor.boxundriver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elvetor.boxundriver.R;

public class HorizontalProgressBar extends View {
	/** 实际进度 */
	private int progress;
	/** 最大进度 */
	private int max;

	private Drawable procressDrawable;

	public HorizontalProgressBar(Context context) {
		this(context, null);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
		setMax(typedArray.getInt(R.styleable.HorizontalProgressBar_hpb_a_max, 100));
		setProgress(typedArray.getInt(R.styleable.HorizontalProgressBar_hpb_b_progress, 0));
		Drawable defDrawable = typedArray.getDrawable(R.styleable.HorizontalProgressBar_hpb_c_drawable);
		if (defDrawable == null) {
			defDrawable = new ColorDrawable(Color.parseColor("#6699FF"));
		}
		setProcressDrawable(defDrawable);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Padded width is divided by max and scaled by progress in float; e.g. width 200, padding
		// 10 each side, max 100 and progress 25 give 180 / 100 * 25 = 45, so right becomes 55.
		float procressWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / max * progress;
		if (procressDrawable != null) {
			// 相对于View的坐标
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int right = (int) procressWidth + getPaddingLeft();
			int bottom = getHeight() - getPaddingBottom();

			// 被剪切的rect
			canvas.save();
			canvas.clipRect(left, top, right, bottom);
			procressDrawable.setBounds(left, top, right, bottom);
			procressDrawable.draw(canvas);
			canvas.restore();
		}

	}

	public Drawable getProcressDrawable() {
		return procressDrawable;
	}

	/**
	 * Only stores the drawable; it shows on the next draw, since no redraw is requested here.
	 */
	public void setProcressDrawable(Drawable procressDrawable) {
		this.procressDrawable = procressDrawable;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

}
