// Stand-in for the ViewPagerIndicator UnderlinePageIndicator: an underline under the current page's share of the width, following the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades = true;
    private ViewPager pager;
    private int page;
    private float pageOffset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    /** When fading, the underline fades out once the pager comes to rest. */
    public void setFades(boolean fade) {
        fades = fade;
        animate().cancel();
        setAlpha(1f);
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter; this stub accepts
     * one and draws nothing, since onDraw then counts zero pages.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.setOnPageChangeListener(this);
        page = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + (page + pageOffset) * width;
        canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        page = position;
        pageOffset = positionOffset;
        if (fades) {
            animate().cancel();
            setAlpha(1f);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        page = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            animate().alpha(0f).setStartDelay(300).setDuration(400);
        }
    }
}
