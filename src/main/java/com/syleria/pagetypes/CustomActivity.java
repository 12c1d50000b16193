package com.syleria.pagetypes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.StandardWidgetsHandler;
import com.syleria.R;

/**
 * <p>This page type example is a custom activity that extends the Activity class.</p>
 * <p>Note: In order for the Activity to support the tabBar, it must have the bbmeat_page_layout added to
 * it in order to display the tabbar.</p>
 */
public class CustomActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The following line is required for the tabBar to show
        setContentView(R.layout.bbmeat_page_layout);

        // add your custom code here
        final LinearLayout ll = new LinearLayout(this);
        // Placeholder content; anything built here must be added inside the widget container so
        // the tab bar layout stays around it.
        final TextView tv = new TextView(this);
        // Set the content view before looking up the container, or findViewById returns null and
        // the cast crashes.
        tv.setText("I did some stuff!");
        ll.addView(tv);

        ((LinearLayout) findViewById(R.id.bbmeat_widget_container)).addView(ll);

        // The following line is required for the tabBar to work
        StandardWidgetsHandler.addTabbarMenu(this, AppSession.getInstance(getApplication()).tabBar, -1);
    }
}
