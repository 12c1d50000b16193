// Stand-in for the SlidingMenu library view: holds the activity's content and a left/right menu behind it, sliding the content aside to show one.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int SLIDING_WINDOW = 0;

    private View content;
    private View menu;
    private View secondaryMenu;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private Drawable secondaryShadow;
    // 0: content, 1: menu, 2: secondary menu
    private int showing;

    public SlidingMenu(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Empty here because touch is not modelled, so a menu opens only through the show methods,
     * unlike the real library's dragging.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * Fading is not drawn in this stub, so this method and setFadeDegree do nothing, unlike the
     * real library.
     */
    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        update();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setMode(int slideMode) {
        mode = slideMode;
        update();
    }

    public void setMenu(View view) {
        menu = replace(menu, view);
        update();
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = replace(secondaryMenu, view);
        update();
    }

    /** Moves the window's (SLIDING_WINDOW) or the content frame's first child into this view, and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        // actionbarOverlay is ignored here.
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return showing == 1;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == 2;
    }

    /**
     * The animate flag is ignored, so the menu appears at once, unlike the real library, which can
     * slide it in.
     */
    public void showMenu(boolean animate) {
        show(1);
    }

    public void showSecondaryMenu(boolean animate) {
        show(2);
    }

    public void showContent(boolean animate) {
        show(0);
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        addView(view);
        return view;
    }

    private void show(int which) {
        showing = which;
        update();
    }

    private boolean menuOnRight() {
        return mode == RIGHT;
    }

    private void update() {
        place(menu, menuOnRight(), showing == 1);
        place(secondaryMenu, true, showing == 2);
        slideContent();
    }

    private void place(View view, boolean right, boolean visible) {
        if (view != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (right) {
                params.leftMargin = behindOffset;
            } else {
                params.rightMargin = behindOffset;
            }
            view.setLayoutParams(params);
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void slideContent() {
        if (content != null) {
            int slide = getWidth() - behindOffset;
            boolean toLeft = showing == 2 || (showing == 1 && menuOnRight());
            content.setTranslationX(showing == 0 ? 0 : toLeft ? -slide : slide);
        }
        invalidate();
    }

    /** Menus follow the content among the children (the page's own views are found first) but are drawn behind it. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int c = indexOfChild(content);
        return c < 0 ? i : i == childCount - 1 ? c : i < c ? i : i + 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        slideContent();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (content == null || showing == 0) {
            return;
        }
        // The shadow falls on the menu along the content's edge
        boolean menuLeftOfContent = showing == 1 && !menuOnRight();
        Drawable drawable = menuLeftOfContent ? shadow : secondaryShadow;
        if (drawable != null) {
            int edge = (int) ((menuLeftOfContent ? content.getLeft() : content.getRight()) + content.getTranslationX());
            int from = menuLeftOfContent ? edge - shadowWidth : edge;
            drawable.setBounds(from, 0, from + shadowWidth, getHeight());
            drawable.draw(canvas);
        }
    }
}
