/*
 * Supplies a fixed number of blank pages to a ViewPager, so it can be swiped and bound to tabs
 * while the content lives outside it. Each page is a bare View that also serves as its own key.
 */
package com.elvetor.boxundriver.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class BasePagerAdapter extends PagerAdapter {
    private int pagers = 0;

    public BasePagerAdapter(int pagers) {
        this.pagers = pagers;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = new View(container.getContext());
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object v) {
        container.removeView((View) v);
    }

    @Override
    public int getCount() {
        return pagers;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check decides
        // the match.
        return view == object;
    }
}
