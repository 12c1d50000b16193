package com.syleria;

import android.content.Context;
import android.widget.GridView;

/**
 * Grid for the product Collection. Inside the page's scroll view its height comes unspecified, which
 * would show a single row; it then takes at most the screen height and scrolls its items itself.
 */
public class BBGridView extends GridView {

    public BBGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY and AT_MOST specs from the parent pass through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // On a display 1920 pixels tall the grid can be shorter than 1920 px but never taller.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
