/*
 * Shows the cart item count as a fading badge, using the count string kept in MainApplication.
 * prepareWidget inflates a badge and records it in a static list of weak references.
 * updateCartCount later walks that list to refresh every live badge and drop the collected ones.
 * Both methods apply the same visibility rule and fade the badge in whenever it is shown.
 */
package com.syleria.widgets;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.MainApplication;
import com.syleria.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CartBadge extends WidgetHandler {
    /**
     * Weak references let badges on finished pages be collected; updateCartCount must hold this
     * list's lock while iterating.
     */
    public final static List<WeakReference<View>> sCartBadgeInstances =
            Collections.synchronizedList(new ArrayList<WeakReference<View>>());

    @Override
    public View prepareWidget(final BasePageActivity meat_activity,
            ViewGroup insertInto, JsonObject json) throws Exception {
        FrameLayout cartBadgeLayout = (FrameLayout) meat_activity.getLayoutInflater()
                .inflate(R.layout.cart_badge, insertInto, false);
        cartBadgeLayout.setId(R.id.cartBadge);
        sCartBadgeInstances.add(new WeakReference<>((View)cartBadgeLayout));
        
        TextView badge = (TextView) cartBadgeLayout.findViewById(R.id.badge);
        // The count must be non-empty, all digits and above zero. "3" shows "3"; "0", "", null or
        // "2a" hide the badge. The digit check runs before parseInt, so parseInt never sees
        // letters or signs.
        if (!TextUtils.isEmpty(MainApplication.sCartCount) && 
                MainApplication.sCartCount.matches("\\d+") && 
                Integer.parseInt(MainApplication.sCartCount) > 0) {
            badge.setVisibility(TextView.VISIBLE);

            badge.setText(MainApplication.sCartCount);
            animateBadge(badge);
        } else {
            badge.setVisibility(TextView.GONE);
        }
        
        return cartBadgeLayout;
    }
    
    /**
     * Call after MainApplication.sCartCount changes so that badges already on screen pick up the
     * new value.
     */
    public static void updateCartCount(BasePageActivity meat_activity) {
        synchronized (sCartBadgeInstances) {
            Iterator<WeakReference<View>> it = sCartBadgeInstances.iterator();
            // refresh every live badge and drop the collected ones
            while (it.hasNext()) {
                WeakReference<View> reference = it.next();
                if (reference != null && reference.get() != null) {
                    TextView badge = (TextView) reference.get().findViewById(R.id.badge);
                    // Same rule as in prepareWidget; keep the two checks identical or new and
                    // refreshed badges will disagree.
                    if (!TextUtils.isEmpty(MainApplication.sCartCount) && MainApplication.sCartCount.matches("\\d+") 
                            && Integer.parseInt(MainApplication.sCartCount) > 0) {
                        badge.setVisibility(TextView.VISIBLE);
                        badge.setText(MainApplication.sCartCount);
                        // Fades in again on every refresh, even when the count has not changed.
                        animateBadge(badge);
                    } else {
                        badge.setVisibility(TextView.GONE);
                    }
                } else {
                    it.remove();
                }
            }
        }
    }
    
    /**
     * Fades alpha from 0 to 1 over 1200 ms; below Honeycomb the badge just appears, with no
     * animation.
     */
    private static void animateBadge(TextView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA,
                    0, 1.0f);
            animator.setDuration(1200);
            animator.start();
        }
    }
}
