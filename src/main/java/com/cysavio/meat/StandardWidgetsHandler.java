/*
 * Turns server page JSON into Android views and click behaviour for page activities. processJson
 * parses the text and createPage builds a Page model of forms, anchors, sections, colors and
 * flags; the activity then calls buildPage, which uses buildSection to turn each section's widget
 * JSON into views that are added to a layout on the UI thread. processAction wires clicks by
 * merging an extra listener with any composite already stored in a view tag, attaching a Bundle
 * made by processActionOptions to the click target, and routing the click on to the activity.
 * Image helpers pick a source URL from an image array, optionally rewrite it through a resize
 * server, and pass it to the shared image loader, while the drawer and tab bar helpers build
 * SlidingMenu pages and tab icons from the same JSON. Instances also act as a subject that keeps a
 * list of page-populated observers.
 */
package com.cysavio.meat;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.components.CustomScrollView;
import com.cysavio.meat.components.MultipleOnClickListener;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.Page;
import com.cysavio.meat.model.Rows;
import com.cysavio.meat.model.Section;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.MeatUtils;
import com.cysavio.meat.utils.PagePopulatedObserver;
import com.cysavio.meat.utils.PagePopulatedSubject;
import com.cysavio.meat.widgets.WidgetHandler;
import com.cysavio.toolkit.api.BBStringCallable;
import com.cysavio.toolkit.util.DefaultImageLoaderSingleton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Mostly static helpers shared by page activities; only the observer list needs an instance.
 */
public final class StandardWidgetsHandler implements PagePopulatedSubject {

	/**
	 * Case-insensitive match against the two boolean words, so "TRUE" and "false" give true while
	 * "yes", "1" or null give false.
	 */
	public static final boolean isStringABoolean(final String value) {
		return (value != null &&
				(value.equalsIgnoreCase(Boolean.FALSE.toString()) 	||
				value.equalsIgnoreCase(Boolean.TRUE.toString())) ? true : false);
	}

	/**
	 * Returns null when the JSON has no "alert" key, so callers must check before queuing it.
	 * Otherwise the result is a detached View whose click shows a short toast of the title and
	 * message joined by a newline; both keys are read with getAsString, so a missing one fails
	 * with an exception.
	 */
	public static View buildAlertView(final BasePageActivity ma, JsonObject json) {
		View alert = null;
		if (json.has("alert")) {
			alert = new View(ma);
			JsonObject alert_json = json.getAsJsonObject("alert");
			final String alert_message = alert_json.get("title").getAsString() + "\n" +
					alert_json.get("message").getAsString();
			alert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(ma, alert_message, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return alert;
	}



	/**
	 * Same wiring with no extra listener.
	 */
	public static void processAction(final BasePageActivity meat_activity, View view, JsonObject json) {
		processAction(meat_activity, view, json, null);
	}
	/**
	 * Wires a click on view (or a tagged descendant) that runs extra_action, any listener
	 * composite stored by an earlier call, and then the activity. view must be non-null whenever
	 * wiring happens; the JSON may hold the action under "action" or be the action object itself.
	 */
	public static void processAction(final BasePageActivity meat_activity,
	                                 View view, JsonObject json,
	                                 final View.OnClickListener extra_action) {


		// With both json and extra_action null there is nothing to attach, so the view is left
		// untouched.
		if (json != null || extra_action != null) {
			// Do we actually have an action?
			JsonElement action_element = null;
			if (json != null) {
				action_element = json.get("action");
			}
			if (action_element == null) {
				// With no "action" key the whole widget JSON is treated as the action. If json is
				// null here, action_element stays null and only extra_action is wired.
				action_element = json;
			}
			// Is the top-level JsonObject an object? (ie, not a string)
			if (action_element == null || action_element.isJsonObject() || extra_action != null) {
				// A string or otherwise non-object action is ignored; with extra_action set, only
				// extra_action is wired.
				// An object action is wired only when it has a "type" that maps to a known
				// ActionType; unknown types leave the view without a listener.
				if (action_element == null || !action_element.isJsonObject() || (action_element.getAsJsonObject().has("type") && ActionType.fromJson(action_element.getAsJsonObject()) != ActionType.UNKNOWN)) {
					// First, find the view that will recieve the onclick listener.
					View action_widget;
					// The view itself is the click target when its plain tag equals the marker id;
					// otherwise its subtree is searched for a view tagged with that marker.
					if (view.getTag() != null && view.getTag().equals(R.id.bbmeat_onclick_widget_tag)) {
						action_widget = view;
					} else {
						action_widget = view.findViewWithTag(R.id.bbmeat_onclick_widget_tag);
					}
					if (action_widget == null) {
						// Default to using the passed-in view as the recipient of the onclick listener.
						action_widget = view;
					}

					// Next, find the existing click listeners, if they exist.
					MultipleOnClickListener action_store = new MultipleOnClickListener();
					// The new extra listener goes in ahead of whatever composite earlier calls
					// stored.
					if (extra_action != null) {
						action_store.addOnClickListener(extra_action);
					}

					// The composite is stored on view, not on action_widget, so each call wraps
					// the previous one: after calls with extras A then B, the tag holds [B, [A]].
					View.OnClickListener stored_action = (View.OnClickListener)view.getTag(R.id.bbmeat_action_item);
					if (stored_action != null) {
						action_store.addOnClickListener(stored_action);
					}

					// Stick the composite onclick information (ie, combine observers) into the view tag
					view.setTag(R.id.bbmeat_action_item, action_store);

					JsonObject action_json;
					if (action_element == null || !action_element.isJsonObject()) {
						action_json = null;
					} else {
						action_json = action_element.getAsJsonObject();
					}
					if (action_json != null) {

						// Extract out relevant information and put into a bundle
						Bundle extras = processActionOptions(action_json);

						// Kept on the click target, not on view. When the action is not an object
						// no Bundle is written, so a Bundle from an earlier call on the same
						// target stays in place.
						action_widget.setTag(R.id.widget_pagenav_data, extras);
					}
					// The activity is added last, so extra_action and any stored listeners run
					// before the page navigation it performs. It stays out of the stored composite,
					// so a later call on the same view does not add it twice.
					MultipleOnClickListener on_click = new MultipleOnClickListener();
					on_click.addOnClickListener(action_store);
					on_click.addOnClickListener(meat_activity);
					// Replaces any listener already set on the target; earlier listeners survive
					// only through the composite kept in the view tag.
					action_widget.setOnClickListener(on_click);
				}
			}
		}
	}

	/**
	 * Copies every key of the action into a Bundle and also stores the full JSON text under
	 * "rawJson". For example {"type":"page","url":"/x","count":3,"ratio":1.5,"modal":"true"} gives
	 * ACTION_TYPE from fromJson, url as a string, count as int 3, ratio as float 1.5 and modal as
	 * boolean true.
	 */
	public static Bundle processActionOptions(JsonObject action_json) {
		Bundle action_opts = new Bundle();

		action_opts.putString("rawJson", action_json.toString());

		for (Map.Entry<String, JsonElement> entry : action_json.entrySet()) {
			// Type is the action name ("page", "modal", etc), not to be confused with the Bundle's type.
			if (entry.getKey().equals("type")) {
				// The enum is computed from the whole object, so it reflects the same "type" value
				// the caller checked.
				action_opts.putSerializable("com.cysavio.meat.ACTION_TYPE", ActionType.fromJson(action_json));
			} else if (entry.getKey().equals("method")) {
				// For CUSTOM actions "method" names the action to run and is stored as
				// "actionName"; for every other type it is parsed into an ActionMethodType.
				if (ActionType.fromJson(action_json) == ActionType.CUSTOM) {
					if (action_json.has("method")) {
						// Raw method name (eg, AddToCartAction)
						action_opts.putString("actionName", action_json.get("method").getAsString());
					}
				} else {
					// GET, POST, etc.
					action_opts.putSerializable("com.cysavio.meat.ACTION_METHOD_TYPE", ActionMethodType.fromJson(action_json));
				}
			} else {
				if (entry.getValue().isJsonPrimitive()) {
					JsonPrimitive jp = entry.getValue().getAsJsonPrimitive();
					if (jp.isBoolean()) {
						action_opts.putBoolean(entry.getKey(), jp.getAsBoolean());
					} else if (jp.isNumber()) {
						// The decimal point in the number's text picks the type: 2 becomes an int,
						// 2.0 and 2.5 become floats.
						if (jp.getAsString().contains(".")) {
							action_opts.putFloat(entry.getKey(), jp.getAsFloat());
						} else {
							action_opts.putInt(entry.getKey(), jp.getAsInt());
						}
					} else if (jp.isString()) {
						// Strings holding "true"/"false" are stored as booleans
						String jpString = jp.getAsString();
						if(isStringABoolean(jpString)) {
							action_opts.putBoolean(entry.getKey(), jp.getAsBoolean());
						} else {
							action_opts.putString(entry.getKey(), jp.getAsString());
						}
					}
				} else if (entry.getValue().isJsonArray()) {
					// Arrays and nested objects are stored as JSON text, so the reader must parse
					// them again.
					action_opts.putString(entry.getKey(), entry.getValue().getAsJsonArray().toString());
				} else if (entry.getValue().isJsonObject()) {
					action_opts.putString(entry.getKey(), entry.getValue().getAsJsonObject().toString());
				} else {
					// A JSON null value is kept as a null string under its key, so the key still
					// appears in the Bundle.
					action_opts.putString(entry.getKey(), null);
				}
			}
		}

		return action_opts;
	}

	/**
	 * Which dimension a resize size constrains.
	 */
	public enum IMAGE_RESIZE_TYPE {
		WIDTH,
		HEIGHT
	}

	/**
	 * Loads the image at its plain URL with no size hints.
	 */
	public static void processImage(Activity activity, JsonArray json_array, ImageView iv) {
		processImage(activity, json_array, iv, null, null);
	}
	/**
	 * Same as the full overload with no completion callback.
	 */
	public static void processImage(Activity activity, JsonArray json_array, ImageView iv, Integer size, IMAGE_RESIZE_TYPE type) {
		processImage(activity, json_array, iv, size, type, null);
	}
	/**
	 * The resize server is used only when size and type are both set and the session enables it;
	 * the loader still gets the size in the chosen dimension either way. For type WIDTH and size
	 * 300 the loader gets width 300 and a null height.
	 */
	public static void processImage(Activity activity, JsonArray json_array, ImageView iv, Integer size, IMAGE_RESIZE_TYPE type, final BBStringCallable callback) {

		String image_url = processImageURL(activity, json_array);

		if (type != null &&
		    size != null &&
		    AppSession.getInstance(activity.getApplication()).useResizeServer) {
			image_url = processImageResizingURL(activity, image_url, size, type);
		}

		// Unless size and type are set to automatically resize, then they do nothing
		if(type == IMAGE_RESIZE_TYPE.WIDTH) {
			DefaultImageLoaderSingleton.getInstance(false).displayImage(
					image_url,
					iv,
					null,
					callback,
					size,
					null);
		} else if (type == IMAGE_RESIZE_TYPE.HEIGHT) {
			DefaultImageLoaderSingleton.getInstance(false).displayImage(
					image_url,
					iv,
					null,
					callback,
					null,
					size);
		} else {
			DefaultImageLoaderSingleton.getInstance(false).displayImage(
					image_url,
					iv,
					null,
					callback,
					null,
					null);
		}
	}

	/**
	 * No-resize overload, taking sizes only from the JSON "size" key when present.
	 */
	public static View buildSubImage(final Activity activity, JsonObject json, ImageView iv) throws Exception {
		return buildSubImage(activity, json, iv, null, null);
	}

	/**
	 * The first present key among image, imageSource, icon and iconImageSource supplies the image
	 * array. With none of them iv is returned unchanged; it is returned in every case so callers
	 * can add it directly.
	 */
	public static View buildSubImage(final Activity activity, JsonObject json, ImageView iv, Integer size, IMAGE_RESIZE_TYPE type) {
		JsonArray json_array = null;
		if (json.has("image")) {
			json_array = json.getAsJsonArray("image");
		} else if (json.has("imageSource")) {
			json_array = json.getAsJsonArray("imageSource");
		} else if (json.has("icon")) {
			json_array = json.getAsJsonArray("icon");
		} else if (json.has("iconImageSource")) {
			json_array = json.getAsJsonArray("iconImageSource");
		}

		// If we need to resize this image server-side, use the size attribute as the
		// image resize dimension - unless the developer has already picked the intended
		// value
		if(type != null && size == null) {
			// calculateSize returns width at index 0 and height at index 1; the index matching
			// type becomes the resize size.
			if(json.has("size")) {
				int[] dimensions = WidgetHandler.calculateSize(activity, json.getAsJsonObject("size"));
				size = type == IMAGE_RESIZE_TYPE.WIDTH ? dimensions[0] : dimensions[1];
			}
		}

		if (json_array != null) {
			// With a type and size the server-resize path is taken; with only a JSON size both
			// dimensions go straight to the loader with no URL rewrite.
			if(type != null && size != null) {
				processImage(activity, json_array, iv, size, type);
			} else if (json.has("size")) {
				String image_url = processImageURL(activity, json_array);
				int[] dimen = WidgetHandler.calculateSize(activity, json.getAsJsonObject("size"));
				DefaultImageLoaderSingleton.getInstance(false).displayImage(
						image_url,
						iv,
						null,
						null,
						Integer.valueOf(dimen[0]),
						Integer.valueOf(dimen[1]));
			} else {
				// No processing here, just the base image URL
				processImage(activity, json_array, iv);
			}
		}
		return iv;
	}

	/**
	 * Chooses the source entry: a two-entry array uses the second one and any other non-empty
	 * array uses the first. A src starting with "http" (which also covers "https") is used as-is;
	 * anything else is appended to the app base URL string, so "/img/a.png" becomes base plus
	 * "/img/a.png".
	 */
	public static String processImageURL(Activity activity, JsonArray json_array) {
		String src = null, image_src = null;
		if (json_array.size() == 2) {
			src = json_array.get(1).getAsJsonObject().get("src").getAsString();
		} else if (json_array.size() > 0) {
			src = json_array.get(0).getAsJsonObject().get("src").getAsString();
		} else {
			BBLog.e("Requested image build but no 'src' found!");
		}
		if (src != null && src.startsWith("http")) {
			image_src = src;
		} else {
			image_src = activity.getString(R.string.bbmeat_app_base_url) + src;
		}
		return image_src;
	}

	/**
	 * The server is chosen by two boolean resources: the debug flag wins, then the cache flag. The
	 * path carries the dimension letter and size and passes the original URL as the src query
	 * value, so WIDTH with 300 gives server + "v0/img/size/w/300?src=" + image_url.
	 */
	public static String processImageResizingURL(Activity activity, String image_url, int size, IMAGE_RESIZE_TYPE type) {

		// Pick the resize server for this build configuration
		String server;
		if (activity.getResources().getBoolean(R.bool.bbmeat_debug)) {
			server = "http://resize-debug.example:8080/";
		} else {
			if (activity.getResources().getBoolean(R.bool.bbmeat_image_resize_server_cache)) {
				server = "https://resize-cache.example/";
			} else {
				server = "https://resize.example/";
			}
		}

		if (type == IMAGE_RESIZE_TYPE.WIDTH) {
			server += "v0/img/size/w/" + size + "?src=" + image_url;
			image_url = server;
		} else if (type == IMAGE_RESIZE_TYPE.HEIGHT) {
			server += "v0/img/size/h/" + size + "?src=" + image_url;
			image_url = server;
		}

		return image_url;
	}

	/**
	 * Builds left and/or right SlidingMenu drawers, each rendered as a full page from its JSON.
	 * Does nothing when both are null.
	 */
	public static void addDrawerMenus(BasePageActivity ma, JsonObject left_json, JsonObject right_json) throws Exception {
		if (left_json == null && right_json == null) { return; }

		// Check and see if we have any forms shared by drawers
		if (ma instanceof FormPageActivity) {
			// Forms declared by either drawer go into the activity's form map before the drawer
			// pages are built; "forms" may be a single object or an array.
			FormPageActivity fpa = (FormPageActivity)ma;
			if (left_json != null && left_json.has("forms")) {
				JsonElement form = left_json.get("forms");
				if (form.isJsonObject()) {
					fpa.addFormToMap(fpa.getFormFromJson(form));
				} else if (form.isJsonArray()) {
					JsonArray ja = form.getAsJsonArray();
					for (JsonElement je : ja) {
						fpa.addFormToMap(fpa.getFormFromJson(je));
					}
				}
			}
			if (right_json != null && right_json.has("forms")) {
				JsonElement form = right_json.get("forms");
				if (form.isJsonObject()) {
					fpa.addFormToMap(fpa.getFormFromJson(form));
				} else if (form.isJsonArray()) {
					JsonArray ja = form.getAsJsonArray();
					for (JsonElement je : ja) {
						fpa.addFormToMap(fpa.getFormFromJson(je));
					}
				}
			}
		}

		SlidingMenu menu = new SlidingMenu(ma);
		// The menu is stored on the activity so it can be reached after this returns.
		ma.menu = menu;
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindOffset(100);
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.2f);
		menu.setShadowDrawable(R.drawable.left_shadow);
		menu.setShadowWidth(50);
		menu.setSecondaryShadowDrawable(R.drawable.right_shadow);

		// Determine if we need to support one drawer menu or both
		if (left_json != null && right_json != null) {
			menu.setMode(SlidingMenu.LEFT_RIGHT);
		} else if (left_json != null) {
			menu.setMode(SlidingMenu.LEFT);
		} else {
			menu.setMode(SlidingMenu.RIGHT);
		}

		// The menu is attached to the window before the drawer contents are set.
		menu.attachToActivity(ma, SlidingMenu.SLIDING_WINDOW, false);

		// Build the left sided sliding menu, if configured
		if (left_json != null) {
			// Each drawer is built like a normal page: inflate the standard page layout, hide its
			// navigation bar, fill the anchors, then build sections into the scrolling content
			// container.
			Page left_page = createPage(ma, left_json);
			LinearLayout container = new LinearLayout(ma);
			container.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.TOP);

			LinearLayout page  = (LinearLayout)ma.getLayoutInflater().inflate(R.layout.bbmeat_page_layout, container, false);
			ViewGroup pageLayout = (LinearLayout)page.findViewById(R.id.bbmeat_page_layout);
			CustomScrollView csv = (CustomScrollView)pageLayout.findViewById(R.id.bbmeat_scrolling_widget_container);
			LinearLayout contentContainer = (LinearLayout)csv.findViewById(R.id.bbmeat_widget_container);
			RelativeLayout navigationBar = (RelativeLayout) pageLayout.findViewById(R.id.bbmeat_navigation_bar);
			navigationBar.setVisibility(View.GONE);
			LinearLayout topAnchors = (LinearLayout)pageLayout.findViewById(R.id.bbmeat_top_anchors);
			LinearLayout bottomAnchors = (LinearLayout) pageLayout.findViewById(R.id.bbmeat_bottom_anchors);

			// Anchors are filled before the body is built, using the same content container.
			ma.populateAnchors(left_page, topAnchors, bottomAnchors, contentContainer);
			buildPage(ma, left_page, contentContainer);
			container.addView(page);
			container.setBackgroundColor(ma.getResources().getColor(R.color.bbmeat_slideoutmenu_bg_color));
			// The left drawer becomes the primary menu.
			menu.setMenu(container);
		}

		// Build the right sided sliding menu, if configured
		if (right_json != null) {
			Page right_page = createPage(ma, right_json);
			LinearLayout container = new LinearLayout(ma);
			container.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.TOP);

			LinearLayout page  = (LinearLayout)ma.getLayoutInflater().inflate(R.layout.bbmeat_page_layout, container, false);
			ViewGroup pageLayout = (LinearLayout)page.findViewById(R.id.bbmeat_page_layout);
			CustomScrollView csv = (CustomScrollView)pageLayout.findViewById(R.id.bbmeat_scrolling_widget_container);
			LinearLayout contentContainer = (LinearLayout)csv.findViewById(R.id.bbmeat_widget_container);
			RelativeLayout navigationBar = (RelativeLayout) pageLayout.findViewById(R.id.bbmeat_navigation_bar);
			navigationBar.setVisibility(View.GONE);
			LinearLayout topAnchors = (LinearLayout)pageLayout.findViewById(R.id.bbmeat_top_anchors);
			LinearLayout bottomAnchors = (LinearLayout) pageLayout.findViewById(R.id.bbmeat_bottom_anchors);
			ma.populateAnchors(right_page, topAnchors, bottomAnchors, contentContainer);
			buildPage(ma, right_page, contentContainer);
			container.addView(page);
			container.setBackgroundColor(ma.getResources().getColor(R.color.bbmeat_slideoutmenu_bg_color));
			// The right drawer becomes the secondary menu, which is what LEFT_RIGHT and RIGHT
			// modes display.
			menu.setSecondaryMenu(container);
		}
	}

	/**
	 * Inflates the tab bar stub and adds one image button per entry in "items". A ViewStub can be
	 * inflated only once, so this is meant for a single call per activity layout.
	 */
	public static void addTabbarMenu(final Activity ma, JsonObject tabbar_json, int currentTab) {
		if (tabbar_json != null) {
			ViewStub tabbarStub = (ViewStub)ma.findViewById(R.id.bbmeat_tabbar_stub);
			final LinearLayout tabbarMenuContainer = (LinearLayout)tabbarStub.inflate();

			tabbarMenuContainer.setBackgroundColor(android.R.color.transparent);

			// If the json includes explicit height data for the tabbar, use that.
			if (tabbar_json.has("size")) {
				JsonObject tabBarSize = tabbar_json.getAsJsonObject("size");
				if (tabBarSize != null && tabBarSize.has("height")) {
					// The JSON height is in dp and is converted to pixels for the layout.
					tabbarMenuContainer.getLayoutParams().height =
							MeatUtils.dpToPx(tabBarSize.get("height").getAsInt(), ma);
				}
			}


			JsonArray json_array = tabbar_json.getAsJsonArray("items");
			int tabNumber = 0;
			ma.getResources().getInteger(R.integer.bbmeat_tabbar_default);
			// tabNumber advances only after an item is added, so if the second item throws, the
			// third one takes index 1 and is compared with currentTab as such.
			for (JsonElement je : json_array) {
				final JsonObject jo = je.getAsJsonObject();
				try {
					BBImageView item = new BBImageView(ma);
					item.setScaleType(ImageView.ScaleType.FIT_XY);
					item.setBackgroundColor(android.R.color.transparent);
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					int [] dimen = null;

					// If there was height or width data set in the individual button, let's use that.
					if(jo.has("size")) {
						JsonObject buttonSize = jo.getAsJsonObject("size");
						if (buttonSize != null && buttonSize.has("height")) {
						}

						// Per-item size data becomes the button's width and height in pixels.
						dimen = WidgetHandler.calculateSize(ma, buttonSize);
					}
					item.setLayoutParams(new ViewGroup.LayoutParams(dimen[0], dimen[1]));
					// The tab matching currentTab shows its "selectedImage"; the others show
					// "image".
					if (tabNumber == currentTab) {
						item.setUrl(jo.getAsJsonObject("selectedImage"), Request.Priority.HIGH);
					} else {
						item.setUrl(jo.getAsJsonObject("image"), Request.Priority.HIGH);
					}
					String page_type = null;
					if (jo.has("pageType")) {
						page_type = jo.get("pageType").getAsString();
					}
					// "type" overrides "pageType" when both are present.
					if (jo.has("type")) {
						page_type = jo.get("type").getAsString();
					}
					// A tab action registered under the item's title takes precedence over its
					// "url".
					if (jo.has("title") && HandlerRegistry.getTabAction(jo.get("title").getAsString()) != null) {

						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HandlerRegistry.getTabAction(jo.get("title").getAsString()).handleAction(ma);
							}
						});

					} else if (jo.has("url")) {

						// Copied into final locals so the anonymous listener can read the loop
						// values.
						final int finalTabNumber = tabNumber;
						final String final_page_type = page_type;

						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = PageFactory.createRequestPageIntent(ma, final_page_type, jo.get("url").getAsString());
								// The tab index and title travel with the intent so the opened
								// page can mark the right tab and show the title.
								i.putExtra("com.cysavio.meat.SELECTED_TAB", finalTabNumber);
								i.putExtra("com.cysavio.meat.PAGE_TITLE", jo.has("title") ? jo.get("title").getAsString() : null);
									ma.startActivity(i);
								
							}
						});
					}
					tabbarMenuContainer.addView(item);
					tabNumber++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Let the tabbar wrap its contents, unless the json gave it a height.
			if (!tabbar_json.has("size") || !tabbar_json.getAsJsonObject("size").has("height")) {
				// Runs after all items are added, resetting the height to wrap its content only
				// when the JSON gave no explicit height.
				tabbarMenuContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
	}

	/**
	 * May run off the UI thread: sections are built on the calling thread, while every change to
	 * page_layout is posted through runOnUiThread. Posted tasks run in order, so sections are
	 * appended in page order.
	 */
	public static void buildPage(final BasePageActivity ma, final Page page, final LinearLayout page_layout) {

		if(page.hasColor()) {
			ma.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					page_layout.setBackgroundColor(page.getPageColor());
				}
			});
		} else {
			ma.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					page_layout.setBackgroundColor(android.R.color.transparent);
				}
			});
		}

		// Add the global page message first, if it exists
		if (page.getMessage() != null && page.getMessage().length() > 0) {
			// The page message toast is posted before any section is added.
			ma.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ma, page.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Next, process each of the sections, which include individual rows, which
		// in turn are made up of individual widgets.

		for (final Section s : page.getSections()) {
			final LinearLayout section = StandardWidgetsHandler.buildSection(ma, s);
			ma.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					page_layout.addView(section);
				}
			});
		}
	}
	
	/**
	 * Flattens every row of the section into one vertical layout in widget order. Each widget goes
	 * through the activity's handleWidget; a missing "type", a null view or an exception is logged
	 * and that widget is skipped, so one bad widget does not stop the rest.
	 */
	public static LinearLayout buildSection(final BasePageActivity ma, Section section) {
		LinearLayout section_layout = new LinearLayout(ma);

		// Layout transitions need Android 3.0+ (Honeycomb+)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Animates children being added to or removed from the section.
			section_layout.setLayoutTransition(new LayoutTransition());
		}

		section_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		section_layout.setOrientation(LinearLayout.VERTICAL);

		// Need to process each row individually and perform layout
		for (Rows r : section.getRows()) {
			// Rows mainly store widgets, so process those next

			for (JsonObject json : r.widgets) {
				// First, determine if we have enough info to process this widget/row member
				if (!json.has("type")) {
					BBLog.e("Row member widget does NOT have 'type' property, can't process: " + json.toString());
				} else {
					try {
						// handleWidget gets the section as parent context, but the view is added
						// here, not by the handler.
						View v = ma.handleWidget(ma, section_layout, json);
						if (v != null) {
							if (json.has("type")) {
								json.get("type").getAsString();

								// Now, add to section
								section_layout.addView(v);
							}
						} else {
							BBLog.e("Could not create view from json widget: " + json);
						}
					} catch (Exception e) {

						BBLog.e("Widget fail: " + json.get("type"), e);
					}
				}
			}
		}
		return section_layout;
	}

	/* Utility Methods */
	public static void processJson(final BasePageActivity ma, final String json_text, Bundle options) throws Exception {
		// Fails with an exception if the text is not a JSON object.
		JsonObject json = new JsonParser().parse(json_text).getAsJsonObject();
		Page page = createPage(ma, json);

		// An empty page carrying a message only shows a long toast and stops, so the current page
		// is not replaced; an empty page with no message still goes on to be shown.
		if (page.getSections() == null || page.getSections().size() == 0) {
			if (page.getMessage() != null && page.getMessage().length() > 0) {
				Toast.makeText(ma, page.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
		}

		View alert = buildAlertView(ma, json);

		// The request type in options picks the update path: COMPONENT updates the existing page
		// and ignores any alert, PAGE_RELOAD reloads it, and anything else, including null
		// options, shows a new page. Except for COMPONENT, an alert is queued to run once the page
		// is built.
		if (options != null && options.getSerializable("com.cysavio.meat.REQUEST_TYPE") == RequestHandler.RequestType.COMPONENT) {
			ma.updatePage(page);
		} else if (options != null && options.getSerializable("com.cysavio.meat.REQUEST_TYPE") == RequestHandler.RequestType.PAGE_RELOAD) {
			if (alert != null) ma.addOnPageBuiltEvent(alert);
			ma.reloadPage(page, json_text);
		} else {
			if (alert != null) ma.addOnPageBuiltEvent(alert);
			ma.processNewPage(page, json_text);
		}
	}

	/**
	 * Builds the Page model from page JSON without creating views. Setters are called only for
	 * values found, so fields not in the JSON keep the Page defaults.
	 */
	public static Page createPage(BasePageActivity ma, JsonObject json) throws Exception {

		// Page Type
		String page_type = "Page";
		if (json.has("pageType")) {
			page_type = json.get("pageType").getAsString();
		}

		// Forms
		JsonArray json_forms = json.getAsJsonArray("forms");
		// Stays null unless "forms" is a non-empty array, leaving the Page's forms unset.
		ArrayList<Form> forms = null;
		if (json_forms != null && json_forms.size() > 0) {
			forms = new ArrayList<Form>();
			for (JsonElement je_form : json_forms) {
				forms.add(ma.getFormFromJson(je_form));
			}
		}

		// Handle anchors
		ArrayList<Rows> bottomAnchors = null, topAnchors = null;
		if (json.has("anchors")) {
			// An anchors array puts every widget in one top row. An anchors object may carry "top"
			// and "bottom" arrays, each becoming a single row.
			if (json.get("anchors").isJsonArray()) {
				JsonArray pageAnchors = json.get("anchors").getAsJsonArray();
				topAnchors = new ArrayList<Rows>();
				Rows r = new Rows();
				ArrayList<JsonObject> widgets = new ArrayList<JsonObject>();
				for (JsonElement je : pageAnchors) {
					widgets.add(je.getAsJsonObject());
				}
				r.widgets = widgets;
				topAnchors.add(r);
			} else {
				JsonObject anchors = json.getAsJsonObject("anchors");
				if (anchors.has("top")) {
					// The list is created even when "top" is not an array, so the page then gets
					// an empty top anchor list rather than none.
					topAnchors = new ArrayList<Rows>();
					if (anchors.get("top").isJsonArray()) {
						JsonArray pageAnchors = anchors.getAsJsonArray("top");
						Rows r = new Rows();
						ArrayList<JsonObject> widgets = new ArrayList<JsonObject>();
						for (JsonElement je : pageAnchors) {
							widgets.add(je.getAsJsonObject());
						}
						r.widgets = widgets;
						topAnchors.add(r);
					}
				}
				if(anchors.has("bottom")) {
					bottomAnchors = new ArrayList<Rows>();
					if(anchors.get("bottom").isJsonArray()) {
						JsonArray pageAnchors = anchors.getAsJsonArray("bottom");
						if (pageAnchors != null) {
							Rows r = new Rows();
							ArrayList<JsonObject> widgets = new ArrayList<JsonObject>();
							for (JsonElement je : pageAnchors) {
								widgets.add(je.getAsJsonObject());
							}
							r.widgets = widgets;
							bottomAnchors.add(r);
						}
					}
				}
			}
		}

		// Sections (Rows/Widgets)
		JsonArray json_sections = json.getAsJsonArray("sections");
		ArrayList<Section> sections = null;
		// One Section per entry, each built from that entry's "rows" array.
		if (json_sections != null) {
			sections = new ArrayList<Section>();
			for (JsonElement je_section : json_sections) {
				JsonArray json_rows = je_section.getAsJsonObject().getAsJsonArray("rows");
				sections.add(createSection(json_rows));
			}
		}

		// If there is a message, switch to the string version
		String message = null;
		if (json.has("message")) {
			message = json.get("message").getAsString();
		}

		// defaults to success if the node isn't set
		boolean success = true;
		// success is false only when the key is present and false.
		if (json.has("success")) {
			if(!json.get("success").getAsBoolean()) {
				success = false;
			}
		}


		Page page = new Page();
		if (json.has("title")) {
			page.setTitle(json.get("title").getAsString());
		}

		if (json.has("titleImage")) {
			page.setTitleImage(json.get("titleImage").getAsJsonObject().toString());
		}

		// Colors are copied into an unmodifiable map, and an empty one is set when there is no
		// "colors" key, so getColors never returns null for pages built here.
		if(json.has("colors")) {
			JsonObject colors = json.getAsJsonObject("colors");
			Map<String, JsonElement> colorMap = new HashMap<String, JsonElement>();
			for(java.util.Map.Entry<String, JsonElement> item : colors.entrySet()) {
				colorMap.put(item.getKey(), item.getValue());
			}
			page.setColors(Collections.unmodifiableMap(colorMap));
		} else {
			page.setColors(Collections.unmodifiableMap(new HashMap<String, JsonElement>()));
		}

		if(json.has("html")) {
			// HTML entities in the string are decoded before storing.
			page.setHtml(StringEscapeUtils.unescapeHtml4(json.get("html").getAsString()));
		}

		// An explicit backgroundColor wins over colors.background. In the colors path hasColor is
		// set even when the lookup returns null, in which case the page color is not set here.
		if(json.has("backgroundColor")) {
			page.setHasColor(true);
			page.setPageColor(MeatUtils.colorFromARGB(json.getAsJsonObject("backgroundColor")));
		} else if(page.getColors().containsKey("background")) {
			Map<String, Integer> globalColors =
					AppSession.getInstance(ma.getApplication()).getGlobalColors();
			JsonObject colors = json.getAsJsonObject("colors");

			Integer backgroundColor = WidgetHandler.retrieveColor("background", page.getColors(),
					globalColors, colors);

			page.setHasColor(true);
			if(backgroundColor != null) {
				page.setPageColor(backgroundColor);
			}
		}

		// Either key hides the tabbar
		if(json.has("hidesBottomBarWhenPushed") || json.has("hidesBottomBar")) {
			// When both keys exist, hidesBottomBarWhenPushed supplies the value; the stored flag
			// is the boolean read, so false keeps the tab bar.
			page.setHideTabbar(json.has("hidesBottomBarWhenPushed") ? json.get("hidesBottomBarWhenPushed").getAsBoolean() :
								json.get("hidesBottomBar").getAsBoolean());
		}
		if (json.has("reloadOnAppear")) {
			page.setReloadOnAppear(json.get("reloadOnAppear").getAsBoolean());
		}

		page.setType(page_type);
		if (forms != null) {
			page.setForms(forms);
		}
		if(bottomAnchors != null) {
			page.setBottomAnchors(bottomAnchors);
		}
		if (topAnchors != null) {
			page.setTopAnchors(topAnchors);
		}
		if (sections != null) {
			page.setSections(sections);
		}
		if (message != null) {
			page.setMessage(message);
		}
		page.setSuccess(success);


		return page;
	}

	/**
	 * All entries of json_rows are collected into a single Rows, so a section always has exactly
	 * one row. For example [w1, null, w2] gives one row holding w1 and w2. json_rows must not be
	 * null.
	 */
	public static Section createSection(JsonArray json_rows) throws Exception {
		ArrayList<Rows> rows = new ArrayList<Rows>();
		Rows r = new Rows();
		ArrayList<JsonObject> widgets = new ArrayList<JsonObject>();
		for (JsonElement je_row : json_rows) {
			// Skip null rows
			if (!je_row.isJsonNull()) {
				widgets.add(je_row.getAsJsonObject());
			}
		}
		r.widgets = widgets;
		rows.add(r);

		Section s = new Section();
		s.setRows(rows);
		return s;
	}

	/**
	 * The observer list is created only here, so instances made by this constructor start with an
	 * empty list.
	 */
	StandardWidgetsHandler() {
		this.mObservers = new LinkedList<PagePopulatedObserver>();
	}
	
	/**
	 * Observers in registration order; the same observer may appear more than once.
	 */
	private List<PagePopulatedObserver> mObservers;
	@Override
	public void registerObserver(PagePopulatedObserver observer) {
		// Duplicates are kept, so an observer registered twice is notified twice.
		this.mObservers.add(observer);
	}
	@Override
	public void detachObserver(PagePopulatedObserver observer) {
		// Removes one occurrence; an observer registered twice needs two detaches.
		this.mObservers.remove(observer);
		
	}
	@Override
	public void notifyObservers() {
		if(this.mObservers !=null) {
			for(PagePopulatedObserver observer : this.mObservers) {
				// Observers are called in registration order while the list is iterated directly,
				// so a callback must not register or detach observers during notification.
				observer.notifyPagePopulated();
			}
		}
	}
}
