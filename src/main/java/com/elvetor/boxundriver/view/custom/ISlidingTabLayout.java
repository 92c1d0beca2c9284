/*
 * Draws tab titles for a ViewPager plus an underline under the current tab. setViewPager builds
 * one equal-weight TextView per title and listens to the pager. Scroll callbacks update current
 * and offset, so onDraw slides the underline between neighbouring tabs. Page selection recolours
 * the titles and snaps offset back to zero. A tap asks the pager to switch, and the result comes
 * back through the same listener.
 */
package com.elvetor.boxundriver.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equally wide tab titles bound to a ViewPager: tapping a title selects its page, and the
 * selected page's title is highlighted and underlined.
 */
public class ISlidingTabLayout extends LinearLayout {

    /**
     * Grey for unselected titles; red for the selected title and the underline.
     */
    private static final int NORMAL_COLOR = Color.parseColor("#666666");
    private static final int SELECTED_COLOR = Color.parseColor("#F24E4E");

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Index of the tab the underline starts from, and how far (0 to 1) it has moved toward the
     * next tab.
     */
    private int current;
    private float offset;

    public ISlidingTabLayout(Context context) {
        this(context, null);
    }

    public ISlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this call the underline would never be
        // drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(SELECTED_COLOR);
        // Underline thickness: 2dp converted to pixels for this screen.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    /**
     * Replaces any earlier tabs with one per title; titles[i] stands for page i.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.pager = viewPager;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                current = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
        // Highlights the pager's current page right away, since no selection callback fires for
        // it.
        setCurrentTab(viewPager.getCurrentItem());
    }

    private void setCurrentTab(int position) {
        current = position;
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0 || current < 0 || current >= getChildCount()) {
            return;
        }
        View tab = getChildAt(current);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Mid-swipe, the underline blends toward the next tab: with tabs at 0–100 and 100–200 and
        // offset 0.5, left becomes 50 and right 150.
        if (offset > 0 && current + 1 < getChildCount()) {
            View next = getChildAt(current + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // The underline covers the middle half of the tab.
        float inset = (right - left) / 4f;
        // Continuing the example, inset is 25, so the bar spans 75 to 125 across the bottom
        // indicatorHeight pixels.
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }
}
