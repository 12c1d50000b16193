/*
 * Reads the static MainApplication.sBannerUrl, which EventRow's tap listener sets, so the banner
 * shows the event tapped before this page was built rather than anything in the widget's own JSON.
 */
package com.syleria.widgets;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.MainApplication;
import com.syleria.R;
import com.squareup.picasso.Picasso;

/**
 * Banner of the event last tapped (MainApplication.sBannerUrl), scaled to the screen width; hidden
 * when no event banner has been chosen.
 */
public class EventBanner extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        ImageView banner = (ImageView) meat_activity.getLayoutInflater().inflate(R.layout.event_banner, parent, false);
        // isEmpty covers both null and "", so the banner stays hidden until some tap has stored a
        // URL.
        if (TextUtils.isEmpty(MainApplication.sBannerUrl)) {
            banner.setVisibility(View.GONE);
        } else {
            // A height of 0 lets Picasso keep the aspect ratio: a 600×300 image on a
            // 1080-pixel-wide screen becomes 1080×540.
            Picasso.with(meat_activity).load(MainApplication.sBannerUrl).placeholder(R.drawable.event_placeholder)
                    .resize(meat_activity.getResources().getDisplayMetrics().widthPixels, 0).into(banner);
        }
        return banner;
    }
}
