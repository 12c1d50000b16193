package com.cysavio.meat.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Drawer built in code: closed, only the handle shows at the bottom; open, the handle sits on top
 * of the content, which fills the rest. Tapping the handle toggles it.
 */
public class BBSelector extends LinearLayout {
    private View mHandle;
    private View mContent;
    private boolean mOpened;

    public BBSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Bottom gravity keeps the handle at the bottom while the content is gone.
        setGravity(Gravity.BOTTOM);
    }

    public void setHandle(View handle) {
        mHandle = handle;
        // Index 0 keeps the handle above the content whichever setter runs first.
        addView(handle, 0);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    animateClose();
                } else {
                    // setContent must have been called before the handle is tapped.
                    open();
                }
            }
        });
    }

    public View getHandle() {
        return mHandle;
    }

    /**
     * The content is added directly, so its parent is this selector.
     */
    public void setContent(View content) {
        mContent = content;
        // Zero height with weight 1 lets the content take whatever height the handle leaves.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public boolean isOpened() {
        return mOpened;
    }

    private void open() {
        mContent.setVisibility(View.VISIBLE);
        mOpened = true;
    }

    public void close() {
        mContent.setVisibility(View.GONE);
        mOpened = false;
    }

    /**
     * Slides the content down out of the drawer, then closes it.
     */
    public void animateClose() {
        // Moves the content down by its own height, so it slides fully out of view.
        mContent.animate().translationY(mContent.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared so later animations on the content do not close it
                // again. The offset is reset so the next open shows it in place.
                mContent.animate().setListener(null);
                mContent.setTranslationY(0);
                close();
            }
        });
    }
}
