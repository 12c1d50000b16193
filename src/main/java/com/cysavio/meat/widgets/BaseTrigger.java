package com.cysavio.meat.widgets;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.CustomScrollView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BaseTrigger extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json)
            throws Exception {
        boolean show_loader = false;
        JsonElement loader_el = json.get("shouldShowLoader");
        if(loader_el != null){
            if(loader_el.isJsonPrimitive()) {
                show_loader = loader_el.getAsBoolean();
            } else {
                BBLog.e("Expected element as boolean but was not: " + json.toString());
            }
        }

        final View trigger = new View(meat_activity);
        // processAction must store a Bundle under widget_pagenav_data, or the next cast fails with
        // a null pointer.
        StandardWidgetsHandler.processAction(meat_activity, trigger, json);

        // One pixel high so the trigger takes no visible space but can still be measured on
        // screen.
        trigger.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ((Bundle) trigger.getTag(R.id.widget_pagenav_data)).putBoolean("showLoader", show_loader);

        final CustomScrollView scrollView;
        if(meat_activity.getPageLayout() != null){
            // Without the scrolling container no listener is added, so the trigger never fires.
            scrollView = (CustomScrollView) meat_activity.getPageLayout().findViewById(R.id.bbmeat_scrolling_widget_container);
        } else {
            scrollView = null;
        }

        if(scrollView != null){
            // Add a listener to trigger the click once this view becomes visible on the screen.
            // Each listener listens for its own trigger view and only for its own trigger view.
            scrollView.addOnScrollListener(new CustomScrollView.OnScrollListener() {
                @Override
                public void onScrollChanged() {
                    Rect localBox = new Rect();
                    // If the view still has pixels that are on the screen
                    boolean visible = trigger.getLocalVisibleRect(localBox);
                    if (visible) {
                        // Explicitly force this out of the view heirarchy to prevent any additional clicks
                        ((ViewGroup) trigger.getParent()).removeView(trigger);
                        scrollView.removeScrollListener(this);
                        meat_activity.onClick(trigger);
                    }
                }
            });
        }

        return trigger;
    }

}
