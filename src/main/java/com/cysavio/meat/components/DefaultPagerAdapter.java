/*
 * Feeds a ViewPager from a list of prebuilt views. Each position's view is attached to the
 * container when the pager creates the item and detached when it destroys it. The view itself is
 * the key object the pager hands back.
 */
package com.cysavio.meat.components;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of already built page views.
 */
public class DefaultPagerAdapter extends PagerAdapter {
    /**
     * The list is held by reference; changes to it need notifyDataSetChanged to reach the pager.
     */
    private final List<View> views;

    public DefaultPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = views.get(position);
        // A view can have only one parent, so list views must not be attached anywhere else while
        // the pager shows them.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the views themselves, so only identity counts.
        return view == object;
    }
}
