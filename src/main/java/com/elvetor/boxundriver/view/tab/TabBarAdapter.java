/*
 * Supplies a MagicIndicator CommonNavigator with one black, size-15 title view per string in
 * titles and an orange wrap-content line indicator, and turns title clicks into smooth page
 * changes on the bound ViewPager. When built with isRefreshTab true, each created title view is
 * kept in views in the order getTitleView is called, so refreshTab can later rewrite a tab's text
 * by index. onDestroy empties that list and drops the pager reference.
 */
package com.elvetor.boxundriver.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.view.custom.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class TabBarAdapter extends CommonNavigatorAdapter implements View.OnClickListener {

    private ViewPager pager;

    private String[] titles;

    /**
     * The orange color is resolved from resources once, at construction.
     */
    private int indicatorColor;

    // 当前刷新的Tab
    public List<PagerTitleView> views = new ArrayList<>();

    // 是否是用来刷新的Tab
    private boolean isRefreshTab = false;

    public TabBarAdapter(Context context, String[] titles, ViewPager pager) {
        this.titles = titles;
        this.pager = pager;
        this.indicatorColor = context.getResources().getColor(R.color.orange);
    }

    public TabBarAdapter(Context context, String[] titles, ViewPager pager, boolean isRefreshTab) {
        this.titles = titles;
        this.pager = pager;
        this.indicatorColor = context.getResources().getColor(R.color.orange);
        this.isRefreshTab = isRefreshTab;
    }

    @Override
    public void onClick(View view) {
        // Only PagerTitleView sources carry a position, so clicks from any other view are ignored.
        if (view instanceof PagerTitleView) {
            PagerTitleView v = (PagerTitleView) view;
            if (pager != null) {
                pager.setCurrentItem(v.getPosition(), true);
            }
        }
    }

    @Override
    public int getCount() {
        // A null titles array yields zero tabs instead of failing on length.
        if (null == this.titles) {
            return 0;
        } else {
            return titles.length;
        }
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        PagerTitleView simplePagerTitleView = new PagerTitleView(context);
        simplePagerTitleView.setNormalColor(Color.BLACK);
        simplePagerTitleView.setSelectedColor(Color.BLACK);
        simplePagerTitleView.setTextSize(15);
        simplePagerTitleView.setText(titles[index]);
        // onClick reads this position to pick the page, so tapping tab 2 smoothly moves the pager
        // to item 2.
        simplePagerTitleView.setPosition(index);
        simplePagerTitleView.setOnClickListener(this);
        // 是否为需要刷新的Tab
        if(isRefreshTab){
            // This appends on every call, so list index equals tab index only when each index is
            // built once in order; three titles give views 0 to 2, and another pass appends three
            // more.
            views.add(simplePagerTitleView);
        }
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        indicator.setColors(indicatorColor);
        return indicator;
    }


    public void refreshTab(int position, String tabTitle)
    {
        try{
            // With an empty list this does nothing; an out-of-range position throws
            // IndexOutOfBoundsException, which the catch prints while leaving every tab unchanged.
            if(views.size() != 0){
                PagerTitleView tab = views.get(position);
                tab.setText(tabTitle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        //清空List
        views.clear();

        if (pager != null) {
            // After this, onClick skips page changes because pager is null.
            pager = null;
        }
    }
}
