/*
 * Builds an image button widget whose picture loads from the JSON at the priority it names,
 * defaulting to LOW. A touch listener tints the image while it is pressed and fires the click
 * itself on release inside the bounds. An enabled flag, read at creation or later in updateWidget,
 * switches the view's enabled state and a light-grey tint.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Button extends WidgetHandler {

	@Override
	public View prepareWidget(final BasePageActivity meat_activity,
			ViewGroup parent, JsonObject json) throws Exception {
		final BBImageView iv = (BBImageView) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_button_widget, parent, false);
		
        Request.Priority priority = MeatUtils.priorityFromJson(json);
        if(priority == null){
            priority = Request.Priority.LOW;
        }
		
		iv.setUrl(json, priority);
		
		// Returning true for ACTION_DOWN takes the whole gesture away from the view's own click
		// handling, so ACTION_UP must call performClick itself. Android skips this listener while
		// the view is disabled.
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Actions not handled below, such as ACTION_MOVE, are reported as consumed.
				boolean consumed = true;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Set a color drawable as the button while touched
					iv.setColorFilter(meat_activity.getResources().getColor(R.color.bbmeat_buttonColorFilter));
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					iv.setColorFilter(null);
					iv.clearColorFilter();
					consumed = false; //propagate action cancels
					break;
				case MotionEvent.ACTION_UP:
					// Restore the previously set drawable pre-touch
					iv.setColorFilter(null);
					iv.clearColorFilter();
					
					// Only perform click if still over button
					Rect buttonBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					// getX and getY are relative to the view, while the bounds are in parent
					// coordinates, so left and top are added. With left 100 and width 50, a
					// release at x 60 gives 160, which is outside right 150, so there is no click.
					int absX = v.getLeft() + (int)event.getX();
					int absY = v.getTop() + (int)event.getY();
					if(buttonBounds.contains(absX, absY)) {
                        v.performClick();
					}
					
					consumed = true;
					break;
				}
				
				return consumed;
			}
		});
		
		boolean enabled = true;
		if (json.has("enabled")) {
			enabled = json.get("enabled").getAsBoolean();
		}
		
		// A disabled button stays visible and is greyed by multiplying with light grey.
		if (!enabled) {
			iv.setEnabled(enabled);
			PorterDuffColorFilter filter = new PorterDuffColorFilter(
																			Color.LTGRAY,
																			PorterDuff.Mode.MULTIPLY
																			);
			iv.setColorFilter(filter);
		}
		
		return iv;
	}
	
	@Override
	public void updateWidget(BasePageActivity activity, View widget,
			JsonElement json) {
		// The base update runs first, so the enabled handling below is applied on top of whatever
		// it changed.
		super.updateWidget(activity, widget, json);
		
		if (json.isJsonObject()) {
			JsonObject updateJson = json.getAsJsonObject();
			if (updateJson.has("enabled")) {
				// Re-enabling clears the whole color filter, so any other tint on the image is
				// dropped too.
				if (updateJson.get("enabled").getAsBoolean()) {
					widget.setEnabled(true);
					if (widget instanceof ImageView) {
						((ImageView) widget).setColorFilter(null);
					}
				} else {
					widget.setEnabled(false);
					PorterDuffColorFilter filter = new PorterDuffColorFilter(
																					Color.LTGRAY,
																					PorterDuff.Mode.MULTIPLY
																					);
					// The instanceof checks let a non-image widget pass through, changing only its
					// enabled state.
					if (widget instanceof ImageView) {
						((ImageView) widget).setColorFilter(filter);
					}
				}
			}
		}
			
	}
}
