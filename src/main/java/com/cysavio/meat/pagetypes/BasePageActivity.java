/*
 * Shows one app page built from a server response, either as native widgets from JSON or as a
 * WebView for HTML. doCreate sets up the layout, navigation bar, drawers and tab bar, then gets
 * the page from the intent, the saved state or a request through RequestHandler;
 * handleServerResponse sends HTML to processHtmlResponse and JSON to
 * StandardWidgetsHandler.processJson. processNewPage and reloadPage take a parsed Page plus its
 * JSON text and fill the navigation bar, anchors and content in that order, then run page-level
 * actions. Widget taps carry action Bundles that onClick runs, followed by the static actionQueue,
 * which onResume also drains. The fields json, page, contentContainer and endPageEvents are shared
 * by these steps.
 */
package com.cysavio.meat.pagetypes;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cysavio.meat.ActionMethodType;
import com.cysavio.meat.ActionType;
import com.cysavio.meat.AppConstants;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.BBAnalytics;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.PageFactory;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.components.CaseInsensitiveMap;
import com.cysavio.meat.components.CustomScrollView;
import com.cysavio.meat.fragments.AppExitDialogFragment;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.model.Page;
import com.cysavio.meat.model.Rows;
import com.cysavio.meat.model.Section;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.MeatUtils;
import com.cysavio.meat.utils.PagePopulatedObserver;
import com.cysavio.meat.widgets.WidgetHandler;
import com.ebay.redlasersdk.BarcodeResult;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Base activity for pages.  It builds the page from JSON or HTML responses and handles page actions.
 */
@SuppressLint("NewApi")
public class BasePageActivity extends FragmentActivity  implements View.OnClickListener, IWidgetHandler, RequestHandler.ResponseHandler, PagePopulatedObserver {
    /**
     * When true, anchor padding uses a fixed 150 pixels instead of the measured anchor height, for
     * both the top and the bottom anchors.
     */
    public boolean isPDP = false;
    /**
     * Read from the intent or from the saved state in doCreate; modal pages get no drawer menus or
     * tab bar.
     */
    public boolean isModal = false;
    /**
     * On a root page the back key opens the exit dialog instead of finishing the activity.
     */
    public boolean isRoot = false;
    /**
     * A root modal page leaves with the modal exit animation when the back key finishes it.
     */
    public boolean isRootModal = false;

    // Pending actions, processed on resume and after a click
    public static final ConcurrentLinkedQueue<Bundle> actionQueue = new ConcurrentLinkedQueue<Bundle>();

    /**
     * Last HTML content shown, saved in onSaveInstanceState; on recreation a non-null value is
     * rendered again before json or pageURL are considered.
     */
    protected String html;

    /**
     * Checked once in doCreate to choose between the scrolling container and the inflated stub, so
     * it must hold its final value before doCreate runs.
     */
    public boolean useScrollView = true;

    /**
     * Static lookup tables shared by every page instance, filled once by initializeConversion;
     * they map layout units to device pixels.
     */
    public static SparseArray<Integer> widthConversion = null;
    public static SparseArray<Integer> heightConversion = null;

    // Facebook related stuff
    protected UiLifecycleHelper fbUiHelper;
    /**
     * Created lazily by getFacebookCallback; it stays null until that method is first called.
     */
    protected Session.StatusCallback fbCallback = null;

    /**
     * Drawer menu; when it is non-null and either drawer is open, the back key closes the drawer
     * instead of leaving the page.
     */
    public SlidingMenu menu;

    // Enable or disable anchor padding
    protected boolean addPaddingForAnchors = true;
	/**
	 * Receives section layouts and WebViews; it is the inner layout of the scroll view, or the
	 * inflated stub when useScrollView is false.
	 */
	protected LinearLayout contentContainer;
	/**
	 * Anchor containers hold widgets kept outside the scrolling content; contentContainer gets top
	 * and bottom padding equal to their height.
	 */
	LinearLayout topAnchors;
	LinearLayout bottomAnchors;
	/**
	 * May be null if the layout has no navigation bar, which is why most navbar methods check it
	 * first.
	 */
	protected RelativeLayout navigationBar;
	protected AppSession appSession;
	protected int currentTabNumber;

    /** Default Facebook callback when nothing is provided in overriding methods **/
    protected Session.StatusCallback getFacebookCallback(){
        // The callback is created only once so that the same instance is added in onStart and
        // removed in onStop; a new instance each call would leave the one added in onStart
        // registered.
        if (fbCallback == null){
            fbCallback = new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) { }
            };
        }
        return fbCallback;
    }

    /**
     * Casts without a check, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
        return (E)findViewById(id);
    }

	/**
	 * Current page model; it is null until processNewPage or reloadPage stores one and is replaced
	 * on each call.
	 */
	Page page = null;
	/**
	 * Uses the page's own fields; page must already be set, because the runnable reads its
	 * anchors.
	 */
	public void populateAnchors() {
		populateAnchors(page, topAnchors, bottomAnchors, contentContainer);
	}
	
	/**
	 * All view work is posted to the UI thread. Each anchor widget is built through
	 * HandlerRegistry, gets its JSON alpha and is appended in order. Padding is set later from a
	 * one-shot layout listener, because the anchor height is known only after layout.
	 */
	public void populateAnchors(final Page page, final ViewGroup topAnchors, final ViewGroup bottomAnchors, final LinearLayout contentContainer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // --- Add the top and bottom anchors if there are any,
                // processing each row's widgets in order and skipping widgets without a type
				contentContainer.setPadding(contentContainer.getPaddingLeft(), 0, contentContainer.getPaddingRight(), 0);
                if (page.getTopAnchors() != null || page.getBottomAnchors() != null) {
                    if (page.getTopAnchors() != null) {
                        for (Rows anchors : page.getTopAnchors()) {
                            List<JsonObject> widgets = anchors.widgets;
                            for (JsonObject json : widgets) {
                                // A widget without "type" cannot be dispatched to a handler, so it
                                // is logged and skipped while the rest of the row is still built.
                                if (!json.has("type")) {
                                    BBLog.e("Row member widget does NOT have 'type' property, can't process: " + json.toString());
                                    continue;
                                }
                                
                                try {
                                    // Writes the priority into the page's own widget JSON, so the
                                    // object is changed for any later reader too.
                                    json.addProperty("priority", "HIGH");
                                    View v = HandlerRegistry.handleWidget(BasePageActivity.this, topAnchors, json);
                                    setViewAlphaFromJson(v, json);
                                    if (v != null) {
                                        topAnchors.addView(v);
                                    } else {
                                        BBLog.e("Could not create view from json widget: " + json);
                                    }
                                } catch (Exception e) {
                                    BBLog.e("Widget fail: " + json.get("type"), e);
                                }
                            }
                            
                            
                        }
                        if(addPaddingForAnchors) {
                            // The listener measures the anchor container after layout and then
                            // removes itself, so later layouts do not reset the padding.
                            final ViewTreeObserver tObs = topAnchors.getViewTreeObserver();
                            tObs.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Only the top padding changes here; left, right and bottom
                                    // keep their current values.
                                    if(isPDP)
                                        contentContainer.setPadding(contentContainer.getPaddingLeft(), 150, contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
                                    else
                                        contentContainer.setPadding(contentContainer.getPaddingLeft(), getAnchorHeight(topAnchors), contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
                                    // Calling remove on an observer that is no longer alive throws
                                    // IllegalStateException, hence the isAlive check.
                                    if(tObs.isAlive()) {
                                        // removeOnGlobalLayoutListener exists from API 16; older
                                        // devices need the older method name.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            tObs.removeOnGlobalLayoutListener(this);
                                        } else {
                                            tObs.removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                }
                            });
                        }

                    }
        
                    // Mirrors the top-anchor block but sets bottom padding, keeping whatever top
                    // padding the top listener already set.
                    if (page.getBottomAnchors() != null) {
                        for (Rows anchors : page.getBottomAnchors()) {
                            List<JsonObject> widgets = anchors.widgets;
                            for (JsonObject json : widgets) {
                                if (!json.has("type")) {
                                    BBLog.e("Row member widget does NOT have 'type' property, can't process: " + json.toString());
                                    continue;
                                }
        
                                try {
                                    json.addProperty("priority", "HIGH");
                                    View v = HandlerRegistry.handleWidget(BasePageActivity.this, bottomAnchors, json);
                                    setViewAlphaFromJson(v, json);
                                    if (v != null) {
                                        bottomAnchors.addView(v);
                                    } else {
                                        BBLog.e("Could not create view from json widget: " + json);
                                    }
                                } catch (Exception e) {
                                    BBLog.e("Widget fail: " + json.get("type"), e);
                                }
                            }
        
                        }
                        
                        if(addPaddingForAnchors) {
                            final ViewTreeObserver bObs = bottomAnchors.getViewTreeObserver();
                            bObs.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {

                                    // Keeps the current top padding so that this listener and the
                                    // top one can run in either order without undoing each other.
                                    if(isPDP)
                                        contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), contentContainer.getPaddingRight(), 150);
                                    else
                                        contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), contentContainer.getPaddingRight(), getAnchorHeight(bottomAnchors));

                                    if(bObs.isAlive()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            bObs.removeOnGlobalLayoutListener(this);
                                        } else {
                                            bObs.removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Alpha comes from colors.background.a on a 0 to 255 scale and is turned into a view alpha
     * from 0 to 1; for example a = 128 gives 128 / 255 ≈ 0.50. View.setAlpha needs API 11, so
     * older devices skip this.
     */
    private void setViewAlphaFromJson(View v, JsonObject json) {
        // Support for alpha field in colors for Background color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Only an object-valued background color is read; a background given as a primitive
            // such as a color name leaves the alpha unchanged.
            if(json.has("colors") && json.get("colors").getAsJsonObject().has("background") && json.get("colors").getAsJsonObject().get("background").isJsonObject()) {
                if (json.get("colors").getAsJsonObject().get("background").getAsJsonObject().has("a")) {
                    int alphaValue = json.get("colors").getAsJsonObject().get("background").getAsJsonObject().get("a").getAsInt();
                    v.setAlpha(alphaValue / 255f);
                }
            }
        }
    }
    
    /**
     * On API 11 and up, returns the measured height of the last child whose alpha is exactly 1.0,
     * or 0 if none is. For example, children of 40 px at alpha 1.0 and 60 px at alpha 0.5 give 40.
     * Older devices use the whole container's measured height.
     */
    private int getAnchorHeight(ViewGroup anchors){
        int height = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            for (int i = 0; i < anchors.getChildCount(); i++) {
                if (anchors.getChildAt(i).getAlpha() == 1.0f)
                    height = anchors.getChildAt(i).getMeasuredHeight();
            }
        } else {
            height = anchors.getMeasuredHeight();
        }
        return height;
    }

    /*
     * EVENT HANDLING RELATED METHODS
     */

    /** Handles an update event according to its ActionMethodType. **/
    public void handleUpdateEvent(Bundle event_data) {
        // The method type is read as a Serializable from the event Bundle and decides which kind
        // of update runs.
        ActionMethodType action_method_type = (ActionMethodType) event_data.getSerializable("com.cysavio.meat.ACTION_METHOD_TYPE");

        switch (action_method_type) {
        // We received a request to update a single section
        case SECTION:
            // Both keys are needed; an event missing either is ignored.
            if (event_data.containsKey("sectionDefinition") && event_data.containsKey("sectionIndex")) {
                updateSection(event_data.getString("sectionDefinition"), event_data.getInt("sectionIndex"));
            }
            break;

        // We received a request to update one or more widgets
        case WIDGET:
            handleWidgetEvent(event_data);
            break;

        default:
            return;
        }
    }

    /** Used to replace a single section in the page **/
    public void updateSection(String sectionDefinition, final int index) {
        try {
            final Section section = StandardWidgetsHandler.createSection(new JsonParser().parse(sectionDefinition).getAsJsonObject().get("rows").getAsJsonArray());

            final LinearLayout section_layout = StandardWidgetsHandler.buildSection(this, section);
            List<Section> sectionList = page.getSections();
            // Removing and then inserting at the same index keeps the list length; an index out of
            // range throws, and the catch below only prints the trace.
            sectionList.remove(index);
            sectionList.add(index, section);

            page.setSections(sectionList);
			runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Only the view swap runs on the UI thread; the layout was built on the
                    // calling thread.
                    contentContainer.removeViewAt(index);
                    contentContainer.addView(section_layout, index);
					if(endPageEvents != null) {
	
						// Polls until the queue is empty, so each queued view is clicked exactly
						// once and the queue ends up empty.
						synchronized (endPageEvents) {
							for (;;) {
								View view = endPageEvents.poll();
								if (view != null) {
										view.performClick();
								} else {
									break;
								}
							}
						}
					}
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called by handleUpdateEvent to handle a WIDGET event. **/
    public void handleWidgetEvent(Bundle event_data) {
        // Iterate through the list of widgets to update and find them in the page
        String widgetstoupdate_json = event_data.getString("widgetsToUpdate");
        // Accepts the list under "widgetsToUpdate" or, failing that, "widgets"; if both are
        // missing or empty, nothing happens.
        if (widgetstoupdate_json == null) {
            widgetstoupdate_json = event_data.getString("widgets");
        }
        if (widgetstoupdate_json == null || widgetstoupdate_json.length() == 0) {
            return;
        }

        try {
            JsonElement wtu_je = new JsonParser().parse(widgetstoupdate_json);
            JsonArray widgets_array = wtu_je.getAsJsonArray();
            // An empty array gives an early return; a JSON value that is not an array throws in
            // getAsJsonArray and is logged by the catch below.
            if (widgets_array == null || widgets_array.size() == 0) {
                return;
            }

            for (JsonElement je : widgets_array) {
                if (!je.isJsonObject()) {
                    BBLog.e("Found JsonElement in widgetsToUpdate that is NOT a JsonObject: " + je.toString());
                    continue;
                }

                // A widget object without "id" throws here, and the outer catch then ends
                // processing of all the widgets after it.
                String widget_id = je.getAsJsonObject().get("id").getAsString();
                // Matches the view's default tag against the widget id by searching the whole page
                // layout, so widget ids have to be unique across the page.
                final View view_to_update = pageLayout.findViewWithTag(widget_id);

                if (view_to_update != null) {
                    // Each update is posted on its own, so updates reach the UI thread in the
                    // order they appear in the array.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateWidget(BasePageActivity.this, view_to_update, je);
                        }
                    });
                } else {
                    BBLog.e("Update widget has ID NOT found in page: " + widget_id);
                }
            }
        } catch (Exception e) {
            BBLog.e("Unexpected JSON when processing 'widgetsToUpdate': " + widgetstoupdate_json, e);
        }
    }

    /*
     * HELPER METHODS
     */

    /** For creating Forms from forms JSON **/
    public Form getFormFromJsonString(String json_text) {
        // Parse failures are not caught here; they reach the caller.
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(json_text);
        return getFormFromJson(je);

    }
    /** For creating Forms from forms JSON **/
    public Form getFormFromJson(JsonElement je) {
        // Builds a Form with id "noIDForForm" and method "GET" when these are absent. Entries from
        // "fields" and then "inputs" go into one field list, with the fields first. Either key may
        // be an object mapping names to values or an array of field objects with id, validation,
        // minLength, required and value.
        Form form = new Form();
        JsonObject jo_form = je.getAsJsonObject();
        form.setId((jo_form.has("id") ? jo_form.get("id").getAsString() : "noIDForForm"));

        form.setMethod((jo_form.has("method") ? jo_form.get("method").getAsString() : "GET"));
        if (jo_form.has("action")) {
            form.setAction(jo_form.get("action").getAsString());
        }
        ArrayList<FormField> ffs = new ArrayList<FormField>();
        JsonElement fields = je.getAsJsonObject().get("fields");
        if (fields != null) {
            if (fields.isJsonObject()) {
                // iterate over the field properties
                for (Map.Entry<String, JsonElement> entry : fields.getAsJsonObject().entrySet()) {
                    FormField ff = new FormField();
                    try {
                        // Keys are URL-decoded, so "first%20name" becomes the id "first name"; if
                        // decoding throws UnsupportedEncodingException the raw key is used.
                        ff.setId(URLDecoder.decode(entry.getKey(), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        ff.setId(entry.getKey());

                    }
                    ff.setRequired(false);
                    // Primitives become their string form and objects or arrays become their JSON
                    // text, for example {"qty":2} gives "2" and {"opts":[1,2]} gives "[1,2]"; a
                    // JSON null gives "".
                    ff.setValue(entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : (entry.getValue().isJsonObject() ? entry.getValue()
                        .getAsJsonObject().toString() : (entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray().toString() : "")));
                    ffs.add(ff);
                }
            } else if (fields.isJsonArray()) {
                // iterate over the field elements
                for (JsonElement je_field : fields.getAsJsonArray()) {
                    // An array element that is not an object throws here and ends the whole parse.
                    JsonObject jo_f = je_field.getAsJsonObject();
                    FormField ff = new FormField();
                    if (jo_f.has("id")) {
                        try {
                            ff.setId(URLDecoder.decode(jo_f.get("id").getAsString(), "UTF-8"));

                        } catch (UnsupportedEncodingException e) {
                            ff.setId(jo_f.get("id").getAsString());

                        }
                    }

                    if (jo_f.has("validation")) {
                        ff.setValidationMethod(jo_f.get("validation").getAsString());
                    }

                    if (jo_f.has("minLength")) {
                        ff.setMinLength(jo_f.get("minLength").getAsInt());
                    }

                    // A field is required only when "required" is present and true.
                    ff.setRequired(jo_f.has("required") ? jo_f.get("required").getAsBoolean() : false);

                    // set the value if a value is explicitly provided
                    String val = MeatUtils.getJsonAsString(jo_f, "value");
                    if (val == null) {
                        val = "";
                    }
                    ff.setValue(val);

                    ffs.add(ff);
                }
            }
        }

        // Same parsing as "fields"; these fields are appended after the "fields" entries.
        JsonElement inputs = je.getAsJsonObject().get("inputs");
        if (inputs != null) {
            if (inputs.isJsonObject()) {
                // iterate over the field properties
                for (Map.Entry<String, JsonElement> entry : inputs.getAsJsonObject().entrySet()) {
                    FormField ff = new FormField();
                    try {
                        ff.setId(URLDecoder.decode(entry.getKey(), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        ff.setId(entry.getKey());

                    }
                    ff.setRequired(false);
                    ff.setValue(entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : (entry.getValue().isJsonObject() ? entry.getValue()
                        .getAsJsonObject().toString() : (entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray().toString() : "")));
                    ffs.add(ff);
                }
            } else if (inputs.isJsonArray()) {
                // iterate over the field elements
                for (JsonElement je_field : inputs.getAsJsonArray()) {
                    JsonObject jo_f = je_field.getAsJsonObject();
                    FormField ff = new FormField();
                    if (jo_f.has("id")) {
                        try {
                            ff.setId(URLDecoder.decode(jo_f.get("id").getAsString(), "UTF-8"));

                        } catch (UnsupportedEncodingException e) {
                            ff.setId(jo_f.get("id").getAsString());

                        }
                    }

                    ff.setRequired(jo_f.has("required") ? jo_f.get("required").getAsBoolean() : false);

                    if (jo_f.has("validation")) {
                        ff.setValidationMethod(jo_f.get("validation").getAsString());
                    }

                    if (jo_f.has("minLength")) {
                        ff.setMinLength(jo_f.get("minLength").getAsInt());
                    }

                    String val = MeatUtils.getJsonAsString(jo_f, "value");
                    if (val == null) {
                        val = "";
                    }
                    ff.setValue(val);

                    ffs.add(ff);
                }
            }
        }

        form.setFields(ffs);

        // The success, error and variations objects are kept as JSON text for later parsing.
        if (jo_form.has("successAction")) {
            form.setSuccessAction(jo_form.getAsJsonObject("successAction").toString());
        }

        if (jo_form.has("errorAction")) {
            form.setErrorAction(jo_form.getAsJsonObject("errorAction").toString());
        }

        if (jo_form.has("variations")) {
            form.setVariations(jo_form.getAsJsonObject("variations").toString());
        }
        return form;
    }

    /**
     * Applies the session navbar style. A "tintColor" entry in the page or global colors wins;
     * otherwise the navbar's own tintColor is used, either as a color name or as an a/r/g/b
     * object. A "backgroundImage" is then loaded into the background view.
     */
    private void processNavigationBar() {
        if (navigationBar == null) {
            return;
        }

        JsonObject navbar_json = AppSession.getInstance(getApplication()).navBar;
        if (navbar_json == null) {
            return;
        }

        // A 'tintColor' page or global color takes precedence over the navbar's own tintColor
        Map<String, JsonElement> pageColors = getPageColors();
        Map<String, Integer> globalColors = AppSession.getInstance(getApplication()).getGlobalColors();
        // Looks up the key "tintColor" itself; a null result means neither page nor global colors
        // define it.
        Integer bgColor = WidgetHandler.retrieveColor("tintColor", pageColors, globalColors);
        if (bgColor != null) {
            navigationBar.setBackgroundColor(bgColor);
        } else if (navbar_json.has("tintColor")) {
            if (navbar_json.get("tintColor").isJsonPrimitive()) {
                Integer tintColor = WidgetHandler.retrieveColor(navbar_json.get("tintColor").getAsString(), pageColors, globalColors);
                if (tintColor != null) {
                    navigationBar.setBackgroundColor(tintColor);
                }

            } else {
                // build the color from its a/r/g/b components
                JsonObject tint = navbar_json.getAsJsonObject("tintColor");
                // Missing components default to opaque black: {"r":255} gives Color.argb(255, 255,
                // 0, 0), opaque red.
                int a = 255;
                int r = 0;
                int g = 0;
                int b = 0;

                // Process and build color
                if (tint.has("a")) {
                    a = tint.get("a").getAsInt();
                }

                if (tint.has("r")) {
                    r = tint.get("r").getAsInt();
                }

                if (tint.has("g")) {
                    g = tint.get("g").getAsInt();
                }

                if (tint.has("b")) {
                    b = tint.get("b").getAsInt();
                }

                navigationBar.setBackgroundColor(Color.argb(a, r, g, b));
            }
        }

        // If a background image is specified, use it
        if (navbar_json.has("backgroundImage")) {
            // The background view starts hidden and is shown only when an image is configured; a
            // load failure is logged and the view stays visible.
            BBImageView bg = (BBImageView) navigationBar.findViewById(R.id.navbar_background);
            bg.setVisibility(View.VISIBLE);
            try {
                JsonObject navJson = navbar_json.getAsJsonObject("backgroundImage");
                bg.setUrl(navJson, Request.Priority.HIGH);
            } catch (Exception e) {
                BBLog.e("Failed to handle 'backgroundImage'", e);
            }
        }
    }

    /**
     * Raw JSON of the current page. The page-action helpers parse it again on each call, and it is
     * saved so doCreate can rebuild the page.
     */
    String json = null;
    public String title = null;
    public String pageURL = null;
    /**
     * If the page JSON has no "navBarItems", getAsJsonObject returns null and the overload below
     * only makes the three button groups visible.
     */
    public void populateNavbar() {
        if (json != null) {
	    	if(navigationBar != null) {				
		        JsonParser jp = new JsonParser();
		        populateNavbar(jp.parse(json).getAsJsonObject().getAsJsonObject("navBarItems"));
	    	}
    	}
    }

    /**
     * Widgets for each side are built and collected, and the declared widths of the left and right
     * widgets are added up. Then, on the UI thread, the title is padded to stay centered and the
     * views are added. Any center widget hides the title.
     */
    public void populateNavbar(final JsonObject navBarItems) {
    	final List<View> leftButtons = new ArrayList<View>();
    	final List<View> rightButtons = new ArrayList<View>();
    	final List<View> centerButtons = new ArrayList<View>();

    	if (navigationBar != null) {
    		int leftWidgetsWidth = 0;
    		int rightWidgetsWidth = 0;
    		final ViewGroup leftButton = ((ViewGroup) navigationBar.findViewById(R.id.left_nav_buttons));
    		leftButton.setVisibility(View.VISIBLE);

    		ViewGroup centerButton = ((ViewGroup) navigationBar.findViewById(R.id.center_nav_buttons));
    		centerButton.setVisibility(View.VISIBLE);
    		
    		final ViewGroup rightButton = ((ViewGroup) navigationBar.findViewById(R.id.right_nav_buttons));
    		rightButton.setVisibility(View.VISIBLE);

            if (navBarItems != null && navBarItems.has("left")) {
                try {
                    if (navBarItems.get("left").isJsonObject()) {
                        JsonObject widgetJson = navBarItems.getAsJsonObject("left");
                        // Only widgets with a "size" count toward the side width; others add 0.
                        int[] dimen = widgetJson.has("size")? WidgetHandler.calculateSize(this, widgetJson.getAsJsonObject("size")): new int[]{0,0};
                        leftWidgetsWidth += dimen[0];
                        // Left and center widgets are built with "immediate" priority; right
                        // widgets are built without setting it.
                        widgetJson.addProperty("priority", "immediate");
                        View v = handleWidget(this, leftButton, widgetJson);
                        if(v instanceof BBImageView) {
                            ((BBImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        // FIT_XY makes an image widget fill its declared box in the bar.
                        leftButtons.add(v);
                    } else {
                        JsonArray leftArray = navBarItems.getAsJsonArray("left");
                        for (JsonElement je : leftArray) {
                            JsonObject widgetJson = je.getAsJsonObject();
                            int[] dimen = je.getAsJsonObject().has("size")? WidgetHandler.calculateSize(this, widgetJson.getAsJsonObject("size")): new int[]{0,0};
                            leftWidgetsWidth += dimen[0];

                            widgetJson.addProperty("priority", "immediate");
                            View v = handleWidget(this, leftButton, widgetJson);
                            if(v instanceof BBImageView) {
                                ((BBImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            leftButtons.add(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    		
            if (navBarItems != null && navBarItems.has("right")) {
                try {
                    if (navBarItems.get("right").isJsonObject()) {
                        JsonObject widgetJson = navBarItems.getAsJsonObject("right");
                        int[] dimen = widgetJson.has("size")? WidgetHandler.calculateSize(this, widgetJson.getAsJsonObject("size")): new int[]{0,0};
                        rightWidgetsWidth += dimen[0];
                        View v = handleWidget(this, rightButton, navBarItems.getAsJsonObject("right"));
                        if(v instanceof BBImageView) {
                            ((BBImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        rightButtons.add(v);
                    } else {
                        JsonArray rightArray = navBarItems.getAsJsonArray("right");                
                        for (JsonElement je : rightArray) {
                            int[] dimen = je.getAsJsonObject().has("size")? WidgetHandler.calculateSize(this, je.getAsJsonObject().getAsJsonObject("size")): new int[]{0,0};
                            rightWidgetsWidth += dimen[0];
                            View v = handleWidget(this, rightButton, je.getAsJsonObject());
                            if(v instanceof BBImageView) {
                                ((BBImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            rightButtons.add(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            int centerChildCount = 0;
            if (navBarItems != null && navBarItems.has("center")) {
                try {
                    if (navBarItems.get("center").isJsonObject()) {
                        JsonObject widgetJson = navBarItems.getAsJsonObject("center");
                        widgetJson.addProperty("priority", "immediate");
                        View v = handleWidget(this, centerButton, widgetJson);
                        if(v instanceof BBImageView) {
                            ((BBImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        centerButtons.add(v);
                    } else {
                        JsonArray centerArray = navBarItems.getAsJsonArray("center");
                        for (JsonElement je : centerArray) {
                            JsonObject widgetJson = je.getAsJsonObject();
                            int[] dimen = je.getAsJsonObject().has("size")? WidgetHandler.calculateSize(this, widgetJson.getAsJsonObject("size")): new int[]{0,0};
                            widgetJson.addProperty("priority", "immediate");
                            View v = handleWidget(this, centerButton, widgetJson);
                            if(v instanceof BBImageView) {
                                ((BBImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            centerButtons.add(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The center count decides below whether the title is shown at all.
                centerChildCount = centerButtons.size();
            }
            
            final int finalRightWidgetsWidth;
            final int finalLeftWidgetsWidth;
            
            // Keep only the difference between the two sides so the title can be centered
            if (leftWidgetsWidth > rightWidgetsWidth) {
            	leftWidgetsWidth -= rightWidgetsWidth;
            	rightWidgetsWidth = 0;
            } else if (rightWidgetsWidth > leftWidgetsWidth) {
            	rightWidgetsWidth -=leftWidgetsWidth;
            	leftWidgetsWidth = 0;
            } else {
                leftWidgetsWidth = 0;
                rightWidgetsWidth = 0;
            }

            // initializeConversion inserts keys 0,1,2,… in ascending order, so valueAt(index)
            // returns the value for the key of the same number.
            leftWidgetsWidth = widthConversion.valueAt(leftWidgetsWidth);
            rightWidgetsWidth = widthConversion.valueAt(rightWidgetsWidth);
            final int finalCenterChildCount = centerChildCount;
            finalRightWidgetsWidth = rightWidgetsWidth;
            finalLeftWidgetsWidth = leftWidgetsWidth;
            
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View centerNavTitle = navigationBar.findViewById(R.id.center_nav_title);
                    if (centerNavTitle != null) {
                        // Half of each side's excess becomes padding on the other side of the
                        // title. With a left excess of L pixels, the title gets 0 left padding and
                        // L/2 right padding.
                        centerNavTitle.setPadding(finalRightWidgetsWidth / 2, centerNavTitle.getPaddingTop(), finalLeftWidgetsWidth / 2, centerNavTitle.getPaddingBottom());
                    }
                    
                    TextView titleView = (TextView) navigationBar.findViewById(R.id.center_nav_title);
                    // The page's own title wins over the intent title; it is written back to the
                    // page and shown with HTML entities unescaped, so "A &amp; B" shows as "A &
                    // B".
                    if(finalCenterChildCount == 0){
                        String titleText = title;
                        if (page != null && !TextUtils.isEmpty(page.getTitle())) {
                            titleText = page.getTitle();
                        }
                        if (!TextUtils.isEmpty(titleText)) {
                            if (page != null) {
                            	page.setTitle(titleText);
                            }
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(StringEscapeUtils.unescapeHtml4(titleText));
                        }
                    } else {
                        if(titleView != null)
                            titleView.setVisibility(View.GONE);
                    }
                    for (View v : rightButtons) {
                        rightButton.addView(v);
                    }
                    for (View v : centerButtons) {
                    	centerButton.addView(v);
                    }
                    for (View v : leftButtons) {
                        leftButton.addView(v);
                    }

                }
            });
    	}
    }

    /** Used to update the current page using a new Page object. */
    public void updatePage(Page update_page) {
        if (contentContainer != null) {
            if (!StringUtils.isEmpty(update_page.getHtml())) {
                processHtmlResponse(null, update_page.getHtml());

            } else {
                populatePage(update_page);
            }

            // A page with no sections is given an empty list first, so the addAll below has a list
            // to append to.
            if (page.getSections() == null || page.getSections().size() == 0) {
                Rows rows = new Rows();
                rows.setWidgets(new ArrayList<JsonObject>());
                ArrayList<Rows> rows_list = new ArrayList<Rows>();
                rows_list.add(rows);
                Section section = new Section();
                section.setRows(rows_list);
                ArrayList<Section> sections = new ArrayList<Section>();
                page.setSections(sections);
            }
            page.getSections().addAll(update_page.getSections());
        }
    }

    /**
     * Views whose clicks wait until content is built; the queue is created on first use and
     * emptied by populatePage and updateSection.
     */
    Queue<View> endPageEvents;
    /**
     * Adding a view only queues it; the click happens at the next drain, and a view is never
     * clicked twice.
     */
    public void addOnPageBuiltEvent(View view) {
    	if (endPageEvents == null) {
    		endPageEvents = new ConcurrentLinkedQueue<View>();
    	}
    	endPageEvents.add(view);
    }

    Animation navbarShow;
    Animation navbarHide;
    /**
     * Both animations move the bar by its own full height over 500 ms, from -100% to 0 to show and
     * from 0 to -100% to hide. fillAfter keeps the final position. Show makes the bar visible at
     * its start; hide sets it GONE and disables it at its end.
     */
    private void prepareNavbarAnimations() {
        navbarShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        navbarShow.setDuration(500);
        navbarShow.setFillAfter(true);
        navbarShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                navigationBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                navigationBar.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        navbarHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        navbarHide.setDuration(500);
        navbarHide.setFillAfter(true);
        navbarHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                navigationBar.setVisibility(View.GONE);
                navigationBar.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Relies on doCreate having prepared the animations and on navigationBar being non-null.
     */
    public void hideNavbar() {
        navigationBar.startAnimation(navbarHide);
    }
    public void showNavbar() {
        navigationBar.startAnimation(navbarShow);
    }


    ViewGroup tabbar;
    /**
     * Stores the JSON and the page, then stops early if a page override action was handled.
     * Otherwise it styles the navbar, fills its buttons, builds the anchors and then the content,
     * in that order. Last it hides the tab bar if the page asks, dismisses the loading dialog and
     * runs pageDidLoadAction.
     */
    public void processNewPage(final Page p, String json_text) {
        json = json_text;
        page = p;

        // check for 'pageOverrideAction' - if found, handle it and return
        if (processPageOverrideAction(json)) {
            return;
        }

        // Building is skipped while no content container exists, but the dialog is still dismissed
        // and the load action still runs.
        if (page != null && contentContainer != null) {

            processNavigationBar();
            populateNavbar();
            populateAnchors();
            if (!StringUtils.isEmpty(p.getHtml())) {
                processHtmlResponse(null, p.getHtml());

            } else {
                populatePage(page);
            }
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (tabbar != null && page != null && page.hideTabbar()) {
                    tabbar.setVisibility(View.GONE);
                }
            }
        });

        // Dismiss dialog
        RequestHandler.dismissDialog();

        // check for and process 'pageDidLoadAction' if it exists
        processPageDidLoadAction();
    }

    /**
     * Like processNewPage, but first clears content, anchors and the three navbar button groups.
     * runOnUiThread runs the clearing at once when called on the UI thread, and otherwise queues
     * it ahead of the builders posted after it.
     */
    public void reloadPage(final Page p, String json_text) {
        json = json_text;
        page = p;

        // check for 'pageOverrideAction' - if found, handle it and return
        if (processPageOverrideAction(json)) {
            return;
        }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Clear the current content
                if (contentContainer != null) contentContainer.removeAllViews();
                if (topAnchors != null) topAnchors.removeAllViews();
                if (bottomAnchors != null) bottomAnchors.removeAllViews();
                
                if (navigationBar != null) {
                    ViewGroup leftButton = ((ViewGroup) navigationBar.findViewById(R.id.left_nav_buttons));
                    
                    ViewGroup centerButton = ((ViewGroup) navigationBar.findViewById(R.id.center_nav_buttons));
                    
                    ViewGroup rightButton = ((ViewGroup) navigationBar.findViewById(R.id.right_nav_buttons));
                    
                    if (leftButton != null) leftButton.removeAllViews();
                    if (centerButton != null) centerButton.removeAllViews();
                    if (rightButton != null) rightButton.removeAllViews();

                }
                        
                }
        });

            
        if (page != null && contentContainer != null) {

            processNavigationBar();
            populateNavbar();
            populateAnchors();
            if (!StringUtils.isEmpty(p.getHtml())) {
                processHtmlResponse(null, p.getHtml());

            } else {
                populatePage(page);
            }
        } else {
            // A missing page or container is only logged; the dialog dismissal and
            // pageDidLoadAction below still run.
            BBLog.e("ERROR RELOADING PAGE - either page or pagecontainer is null");
        }
        
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (tabbar != null && page != null && page.hideTabbar()) {
                    tabbar.setVisibility(View.GONE);
                }
            }
        });

        // Dismiss dialog
        RequestHandler.dismissDialog();

        // check for and process 'pageDidLoadAction' if it exists
        processPageDidLoadAction();
    }

    /**
     * Returns true when the override replaces normal building. A string "push" opens the JSON as a
     * new FormPage activity. "pop-update" just returns true, so nothing is built. Any other string
     * returns false. An object is run as an action.
     */
    boolean processPageOverrideAction(String json) {

        JsonObject jo = new JsonParser().parse(json).getAsJsonObject();

        if (jo.has("pageOverrideAction")) {
            JsonElement action = jo.get("pageOverrideAction");

			if (action.isJsonPrimitive()) {
				String type = action.getAsString();

				if (type.equals("push")) {
		            // The key is removed before forwarding, so the pushed page does not find the
		            // override again and push another page.
		            jo.remove("pageOverrideAction");
		            Intent intent = PageFactory.createPageIntent(this, "FormPage", jo.toString());
					intent.putExtra("com.cysavio.meat.REQUEST_TYPE", RequestHandler.RequestType.PAGE);
					intent.putExtra("com.cysavio.meat.CONTENT_TYPE", "application/json");
					startActivity(intent);
					return true;
				} else if(type.equals("pop-update")) {
				    return true;
				}
			} else {
				// A detached View is handed to processAction and then clicked, so a page-level
				// action runs through the same path as a widget tap.
				View v = new View(this);
				StandardWidgetsHandler.processAction(this, v, jo.getAsJsonObject("pageOverrideAction"));
				v.performClick();
				return true;
			}
        }
        
        return false;
    }

    /** Checks for a 'pageDidLoadAction' property in the page JSON and
     * triggers it if found */
    boolean processPageDidLoadAction() {
        // Unlike the appear helpers, this parses json without a null check, so it needs a page to
        // have been stored first.
        JsonObject jo = new JsonParser().parse(json).getAsJsonObject();

        if (!jo.has("pageDidLoadAction")) {
            return false;
        } else {
            View v = new View(this);
            StandardWidgetsHandler.processAction(this, v, jo.getAsJsonObject("pageDidLoadAction"));
            v.performClick();
            return true;
        }
    }

    /** Checks for a 'pageDidAppearAction' property in the page JSON and
     * triggers it if found */
    boolean processPageDidAppearAction() {

        // json is still null before any page has loaded, for example on the first onStart, in
        // which case no action runs.
        if(json != null) {
            JsonObject jo = new JsonParser().parse(json).getAsJsonObject();
            if (jo.has("pageDidAppearAction")) {
                View v = new View(this);
                StandardWidgetsHandler.processAction(this, v, jo.getAsJsonObject("pageDidAppearAction"));
                v.performClick();
                return true;
            }
        }

        return false;
    }

    /** Checks for a 'pageWillAppearAction' property in the page JSON and
     * triggers it if found */
    boolean processPageWillAppearAction() {

        if(json != null) {
            JsonObject jo = new JsonParser().parse(json).getAsJsonObject();
            if (jo.has("pageWillAppearAction")) {
                View v = new View(this);
                StandardWidgetsHandler.processAction(this, v, jo.getAsJsonObject("pageWillAppearAction"));
                v.performClick();
                return true;
            }
        }

        return false;
    }

    /**
     * Defaults to keeping the navbar title and not using the WebView's page title.
     */
    public void processHtmlResponse(final String reqURL, String content) {
        processHtmlResponse(reqURL, content, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void processHtmlResponse(final String reqURL, final String content, final boolean useWebViewTitle) {
        html = content;
        CookieSyncManager.getInstance().sync();
        
        WebView wv = new WebView(this);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (reqURL == null || !url.startsWith(reqURL)) {
                	return true;
                }
                
                return false;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            // The title is copied into the navbar only on request; an empty title is logged and
            // leaves the bar unchanged.
            public void onReceivedTitle(WebView view, String title) {
                if (useWebViewTitle) {
                    if (TextUtils.isEmpty(title)) {
                        BBLog.e("No title available for WebView");
                        return;
                    }
                    // Show the title received by the WebView
                    TextView titleView = (TextView) navigationBar.findViewById(R.id.center_nav_title);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }
        });

        // Given content, it loads with pageURL as base so relative references resolve; without
        // content it loads reqURL directly.
        if (content != null) {
            wv.loadDataWithBaseURL(pageURL, content, "text/html", "UTF-8", null);
        } else {
            wv.loadUrl(reqURL);
        }
        // The WebView is appended, so callers that replace a page clear contentContainer first.
        contentContainer.addView(wv);
    }

    /**
     * Queued end-of-page clicks run only after buildPage returns, so views they touch already
     * exist.
     */
    void populatePage(final Page p) {
        StandardWidgetsHandler.buildPage(this, p, contentContainer);
		if(endPageEvents != null) {
			synchronized (endPageEvents) {
				for (;;) {
					View view = endPageEvents.poll();
					if (view != null) {
						view.performClick();
					} else {
						break;
					}
				}
			}
		}
    }

        /**
         * Drains the static queue that every page shares, one action at a time, while this
         * activity is not finishing. After a NAVIGATION/DISMISS action it stops, leaving later
         * actions queued for whichever page resumes next.
         */
        private void processActionQueue() {
        while(!isFinishing()) {
            Bundle action_opts = actionQueue.poll();

            if (action_opts == null) {
                break;
            } else {
                handleAction(action_opts);
            }

            // The type is checked after the action has run, so the dismiss itself still executes
            // before the loop ends.
            ActionType at = ActionType.getFromBundle(action_opts);
            ActionMethodType amt = ActionMethodType.getFromBundle(action_opts);
            if (at != null && amt != null && at == ActionType.NAVIGATION && amt == ActionMethodType.DISMISS) {
                break;
            }
        }
    }
    
    /**
     * Finishes the page, returning a modal dismissal result.
     */
    public void dismiss() {
        Intent dismissIntent = new Intent();
        dismissIntent.putExtra("com.brandinbrand.meat.MODAL_DISMISS", true);
        setResult(RESULT_OK, dismissIntent);
        finish();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overridePendingTransition(R.anim.no_anim, R.anim.bbmeat_modal_exit);
        }
    }

    /*
     * EVENT CALLBACKS
     */

	@Override
	public void onClick(View view) {

		Bundle action_opts = (Bundle) view.getTag(R.id.widget_pagenav_data);
        handleAction(action_opts);
        processActionQueue();
	}

    /*
     * ACTIVITY METHOD OVERRIDES
     */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup is split into doCreate so subclasses can replace or extend it after the
		// framework's onCreate.
		super.onCreate(savedInstanceState);
        doCreate(savedInstanceState);
	}
	
	protected void doCreate(Bundle savedInstanceState) {

        // Facebook setup
        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            // Initiate Facebook state handling and resume any active session, if available
            fbUiHelper = new UiLifecycleHelper(this, getFacebookCallback());
            fbUiHelper.onCreate(savedInstanceState);

            // A session is set up only when none is active. It is restored from saved state if
            // possible, or else created new, and it is opened for reading at once when a cached
            // token was loaded (CREATED_TOKEN_LOADED).
            Session session = Session.getActiveSession();
            if (session == null) {
                if (savedInstanceState != null) {
                    session = Session.restoreSession(this, null, getFacebookCallback(), savedInstanceState);
                }
                if (session == null) {
                    session = new Session(this);
                }
                Session.setActiveSession(session);
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                    session.openForRead(new Session.OpenRequest(this).setCallback(getFacebookCallback()));
                }
            }
        }

        BBAnalytics.getInstance(getApplicationContext()).trackPageView(this);

        // After recreation, the flags and title come from saved state. Shared AppSession JSON is
        // filled back only where a field is null, as after the process was killed, so newer
        // in-memory values are kept.
        if (savedInstanceState != null) {
            isModal = savedInstanceState.getBoolean("com.brandinbrand.meat.MODAL_PAGE", false);
            isRoot = savedInstanceState.getBoolean("com.brandinbrand.meat.ROOT_PAGE", false);
            isRootModal = savedInstanceState.getBoolean("com.brandinbrand.meat.ROOT_MODAL", false);

            title = savedInstanceState.getString("com.cysavio.meat.PAGE_TITLE");

            JsonParser jp = new JsonParser();

            // Restore session data that is missing from the saved state
            AppSession session = AppSession.getInstance(getApplication());
            if (session.navBar == null) {
                if (savedInstanceState.containsKey("com.cysavio.meat.SESSION_NAVBAR")) {
                    session.navBar = jp.parse(savedInstanceState.getString("com.cysavio.meat.SESSION_NAVBAR")).getAsJsonObject();
                }
            }
            if (session.tabBar == null) {
            if (savedInstanceState.containsKey("com.cysavio.meat.SESSION_TABBAR")) {
                session.tabBar = jp.parse(savedInstanceState.getString("com.cysavio.meat.SESSION_TABBAR")).getAsJsonObject();
                }
            }

            if (session.leftMenu == null) {
                if (savedInstanceState.containsKey("com.cysavio.meat.SESSION_LEFTMENU")) {
                    session.leftMenu = jp.parse(savedInstanceState.getString("com.cysavio.meat.SESSION_LEFTMENU")).getAsJsonObject();
                }
            }
            if (session.rightMenu == null) {
                if (savedInstanceState.containsKey("com.cysavio.meat.SESSION_RIGHTMENU")) {
                    session.rightMenu = jp.parse(savedInstanceState.getString("com.cysavio.meat.SESSION_RIGHTMENU")).getAsJsonObject();
                }
            }
            if (session.currentSearchUrl == null) {
                if (savedInstanceState.containsKey("com.cysavio.meat.SESSION_CURRENTSEARCH")) {
                    session.currentSearchUrl = savedInstanceState.getString("com.cysavio.meat.SESSION_CURRENTSEARCH");
                }
            }
            // Global colors are rebuilt as a case-insensitive, unmodifiable map from name to ARGB
            // int; with no saved colors an empty map is set, so later lookups never get null.
            if (session.getGlobalColors() == null) {
                if (session.colors == null) {
                    String colorJson = savedInstanceState.getString("com.cysavio.meat.SESSION_COLORS");
                    if (colorJson != null) {
                        session.colors = jp.parse(colorJson).getAsJsonObject();
                    }
                }

                if (session.colors != null) {
                    Map<String, Integer> colorMap = new CaseInsensitiveMap<>();
                    for (Map.Entry<String, JsonElement> item : session.colors.entrySet()) {
                        colorMap.put(item.getKey(), MeatUtils.colorFromARGB(item.getValue().getAsJsonObject()));
                    }

                    session.setGlobalColors(Collections.unmodifiableMap(colorMap));
                } else {
                    session.setGlobalColors(new CaseInsensitiveMap<>());
                }
            }

        } else {
            // Determine if the page is a modal and/or root page.
            isModal = getIntent().getBooleanExtra("com.brandinbrand.meat.MODAL_PAGE", false);
            isRoot = getIntent().getBooleanExtra("com.brandinbrand.meat.ROOT_PAGE", false);
            isRootModal = getIntent().getBooleanExtra("com.brandinbrand.meat.ROOT_MODAL", false);
        }

        appSession = AppSession.getInstance(getApplication());
        // The conversion tables have to exist before populateNavbar uses widthConversion.
        initializeConversion();

        // Keeps the soft keyboard hidden when the page opens, even if an input field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        prepareNavbarAnimations();

        // Set up the view
        setContentView(R.layout.bbmeat_page_layout);

        pageLayout = (ViewGroup) findViewById(R.id.bbmeat_page_layout);

        navigationBar = (RelativeLayout) pageLayout.findViewById(R.id.bbmeat_navigation_bar);
        topAnchors = (LinearLayout) pageLayout.findViewById(R.id.bbmeat_top_anchors);
        bottomAnchors = (LinearLayout) pageLayout.findViewById(R.id.bbmeat_bottom_anchors);

        // Tints the bar from session data before any page arrives; page is still null here, so
        // getPageColors gives an empty map and only global colors apply.
        JsonObject navbar_json = AppSession.getInstance(getApplication()).navBar;
        if (navbar_json != null && navbar_json.has("tintColor")) {
            if (navigationBar != null) {
                if (navbar_json.get("tintColor").isJsonPrimitive()) {
                    Map<String, JsonElement> pageColors = getPageColors();
                    Map<String, Integer> globalColors = AppSession.getInstance(getApplication()).getGlobalColors();
                    Integer tintColor = WidgetHandler.retrieveColor(navbar_json.get("tintColor").getAsString(), pageColors, globalColors);
                    if (tintColor != null) {
                        navigationBar.setBackgroundColor(tintColor);
                    }

                } else {
                    // build the color from its a/r/g/b components
                    JsonObject tint = navbar_json.getAsJsonObject("tintColor");
                    int a = 255;
                    int r = 0;
                    int g = 0;
                    int b = 0;

                    // Process and build color
                    if (tint.has("a")) {
                        a = tint.get("a").getAsInt();
                    }

                    if (tint.has("r")) {
                        r = tint.get("r").getAsInt();
                    }

                    if (tint.has("g")) {
                        g = tint.get("g").getAsInt();
                    }

                    if (tint.has("b")) {
                        b = tint.get("b").getAsInt();
                    }

                    navigationBar.setBackgroundColor(Color.argb(a, r, g, b));
                }
            }
        }


        // With the scroll view, content lives inside it; otherwise the scroll view is hidden and a
        // stub is inflated to hold the content.
        if (useScrollView) {
            csv = (CustomScrollView) pageLayout.findViewById(R.id.bbmeat_scrolling_widget_container);
            contentContainer = (LinearLayout) csv.findViewById(R.id.bbmeat_widget_container);

        } else {
            pageLayout.findViewById(R.id.bbmeat_scrolling_widget_container).setVisibility(View.GONE);
            contentContainer = (LinearLayout) ((ViewStub) pageLayout.findViewById(R.id.bbmeat_content_stub)).inflate();
        }

        // LayoutTransition animates views as they are added or removed; it needs API 11.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if (pageLayout != null) pageLayout.setLayoutTransition(new LayoutTransition());
        	if (navigationBar != null) navigationBar.setLayoutTransition(new LayoutTransition());
        	if (contentContainer != null) contentContainer.setLayoutTransition(new LayoutTransition());
        }

        // Build the drawer menus and tab bar; a failure building the drawers is logged
        if (!isModal) {
            try {
                StandardWidgetsHandler.addDrawerMenus(this, appSession.leftMenu, appSession.rightMenu);
            } catch (Exception e) {
                BBLog.e("Could not create drawer menu: ", e);
            }

            if (appSession.tabBar != null) {
                int selectedtab =-1;
                // -1 means no tab is preselected.
                if (getIntent().hasExtra("com.cysavio.meat.SELECTED_TAB")) {
                    selectedtab = getIntent().getIntExtra("com.cysavio.meat.SELECTED_TAB", -1);
                }
                StandardWidgetsHandler.addTabbarMenu(this, appSession.tabBar, selectedtab);
                tabbar = (ViewGroup) this.findViewById(R.id.bbmeat_tabbar);
            }
        }

		// Saved HTML is shown first, then saved JSON, then a refetch of pageURL; a failure while
		// rebuilding from JSON is only printed.
		if (savedInstanceState != null) {
			json = savedInstanceState.getString(
					"com.cysavio.meat.PAGE_JSON");
			pageURL = savedInstanceState.getString("com.cysavio.meat.PAGE_URL");
			html = savedInstanceState.getString("com.cysavio.meat.PAGE_HTML");
			pageRequestExtras = savedInstanceState.getBundle("com.cysavio.meat.PAGE_EXTRAS");

			if (html != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processHtmlResponse(null, html);
					}
				});
			} else if (json != null) {
				// Page as JSON
				try {
					StandardWidgetsHandler.processJson(this, json, pageRequestExtras);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (pageURL !=null) {
				RequestHandler.sendServerRequest(this, this, pageURL, RequestHandler.RequestType.PAGE);
			}
			
		} else {
            // On a fresh start the content comes from an embedded HTTP result, from
            // appSession.page when PAGE_IN_SESSION is set, or from fetching PAGE_URL. An empty or
            // "STUB" URL shows a toast and finishes; with none of these extras nothing is loaded.
            if(getIntent().hasExtra("com.cysavio.meat.PAGE_TITLE")) {
			    title = getIntent().getStringExtra("com.cysavio.meat.PAGE_TITLE");
            }

            if(getIntent().hasExtra("com.cysavio.meat.HTTP_RESULT")) {
                pageRequestExtras = getIntent().getExtras();
                // The embedded result is handled as if a request had just returned with code 200.
                handleServerResponse((RequestHandler.RequestType) pageRequestExtras.getSerializable("com.cysavio.meat.REQUEST_TYPE"), 200, pageRequestExtras.getString("com.cysavio.meat.CONTENT_TYPE"), pageRequestExtras.getString("com.cysavio.meat.HTTP_RESULT"), pageRequestExtras);
            } else if (getIntent().getBooleanExtra("com.brandinbrand.meat.PAGE_IN_SESSION", false)) {
                pageRequestExtras = getIntent().getExtras();
                handleServerResponse((RequestHandler.RequestType) pageRequestExtras.getSerializable("com.cysavio.meat.REQUEST_TYPE"), 200, pageRequestExtras.getString("com.cysavio.meat.CONTENT_TYPE"), appSession.page, pageRequestExtras);
            } else {
                if (getIntent().hasExtra("com.cysavio.meat.PAGE_URL")) {
                    pageURL = getIntent().getStringExtra("com.cysavio.meat.PAGE_URL");
                    if(!TextUtils.isEmpty(pageURL) && !pageURL.equals("STUB")) {
                        RequestHandler.sendServerRequest(this, this, pageURL, RequestHandler.RequestType.PAGE);
                    } else {
                        BBLog.e("pageURL sent to basepageactivity for sendServerRequest was empty, or was STUB");
                        Toast.makeText(this, "An error occurred while attempting to display this product.  Please try again later.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

		}
	}

    /**
     * Extras of the request that produced the current page; they are passed back to processJson
     * when the page is rebuilt from saved state.
     */
    Bundle pageRequestExtras;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            fbUiHelper.onSaveInstanceState(outState);

            Session session = Session.getActiveSession();
            Session.saveSession(session, outState);
        }

        outState.putString("com.cysavio.meat.PAGE_JSON", json);
        outState.putBundle("com.cysavio.meat.PAGE_EXTRAS", pageRequestExtras);
        outState.putString("com.cysavio.meat.PAGE_URL", pageURL);
        outState.putString("com.cysavio.meat.PAGE_HTML", html);
        outState.putString("com.cysavio.meat.PAGE_TITLE", title);
        outState.putBoolean("com.brandinbrand.meat.MODAL_PAGE", isModal);
        outState.putBoolean("com.brandinbrand.meat.ROOT_MODAL", isRootModal);
        outState.putBoolean("com.brandinbrand.meat.ROOT_PAGE", isRoot);

        AppSession session = AppSession.getInstance(getApplication());
        if (session.navBar != null) {
        	outState.putString("com.cysavio.meat.SESSION_NAVBAR",
        			session.navBar.toString());
        }
        if (session.tabBar != null) {
            outState.putString("com.cysavio.meat.SESSION_TABBAR",
                    session.tabBar.toString());
        }
        if (session.leftMenu != null) {
            outState.putString("com.cysavio.meat.SESSION_LEFTMENU",
                    session.leftMenu.toString());
        }
        if (session.rightMenu != null) {
            outState.putString("com.cysavio.meat.SESSION_RIGHTMENU",
                    session.rightMenu.toString());
        }
        if (session.currentSearchUrl != null) {
            outState.putString("com.cysavio.meat.SESSION_CURRENTSEARCH",
                    session.currentSearchUrl);
        }
        if (session.colors != null) {
            outState.putString("com.cysavio.meat.SESSION_COLORS",
                    session.colors.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            fbUiHelper.onDestroy();
        }
    }

    /**
     * Handles barcode scan results and modal dismissal results from child pages
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }

        boolean resultHandled = false;
        if (HandlerRegistry.getPageActivityListener() != null) {
            resultHandled = HandlerRegistry.getPageActivityListener().onActivityResult(this, requestCode, resultCode, data);
        }

        if (!resultHandled) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // SCAN_RESULT returns barcode scan results. The first result is sent to the
                    // server as a scan URL.
                    case AppConstants.SCAN_RESULT:
                        // Only the first barcode is used, and its text is appended to the scan
                        // path, so code 012345 requests "/scanURL?code=012345".
                        ArrayList<BarcodeResult> barcodes = data.getParcelableArrayListExtra("com.ebay.redlasersdk.results");

                        if (barcodes != null && barcodes.size() > 0) {
                            BarcodeResult firstBarcode = barcodes.get(0);
                            firstBarcode.getAssociatedBarcode(barcodes);

                            if (firstBarcode != null) {
                                if (!TextUtils.isEmpty(firstBarcode.barcodeString)) {
                                    String newLocationURL = "/scanURL?code=" + firstBarcode.barcodeString;
                                    RequestHandler.sendServerRequest(this, this, newLocationURL);
                                }
                            }
                        }

                        break;

                    // MODAL_RESULT passes a modal dismissal from a child page up to this page's
                    // own caller.
                    case AppConstants.MODAL_RESULT:
                        // Check to see if the form finished and returned a modal dismissal request
                        if (data.hasExtra("com.brandinbrand.meat.MODAL_DISMISS") && data.getBooleanExtra("com.brandinbrand.meat.MODAL_DISMISS", false)) {
                            Intent dismissIntent = new Intent();
                            dismissIntent.putExtra("com.brandinbrand.meat.MODAL_DISMISS", true);

                            setResult(RESULT_OK, dismissIntent);
                            finish();
                        }
                        break;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * onRestart runs only when returning from the stopped state, not on first start, so a reload
     * with PAGE_RELOAD happens only when the page comes back into view.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if(page != null && page.reloadOnAppear()) {
            RequestHandler.sendServerRequest(this, this, getPageURL(), RequestHandler.RequestType.PAGE_RELOAD);
        }

    }

    /**
     * Draining the shared queue here lets actions queued by another page, for example one that
     * just finished, run on the page that resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        BBAnalytics.getInstance(getApplication()).activityResume(this);
        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            fbUiHelper.onResume();
        }
        processActionQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            fbUiHelper.onPause();
        }
        // Dismissing on pause keeps a loading dialog from staying on screen while the page is
        // hidden.
        RequestHandler.dismissDialog();
    }

    @Override
    protected void onStart(){
        super.onStart();
        processPageDidAppearAction();
        processPageWillAppearAction();
        BBAnalytics.getInstance(getApplication()).activityStart(this);

        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            // getFacebookCallback returns the same instance each time, so onStop removes exactly
            // the callback added here.
            Session.getActiveSession().addCallback(getFacebookCallback());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BBAnalytics.getInstance(getApplication()).activityStop(this);
        if(getResources().getBoolean(R.bool.bb_use_facebook)){
            fbUiHelper.onStop();
            Session.getActiveSession().removeCallback(getFacebookCallback());
        }
    }

    @Override
    public void onBackPressed() {
        // If left or right menu is active, collapse it
        if (menu != null && (menu.isMenuShowing() || menu.isSecondaryMenuShowing())) {
            menu.showContent(true);

        } else if (isRoot) {
            // On a root page, prompt to leave the app
            AppExitDialogFragment df = new AppExitDialogFragment();
            // The exit dialog is added through a fragment transaction under the tag "AppExit".
            getSupportFragmentManager().beginTransaction().add(df, "AppExit").commit();

        } else {
            super.onBackPressed();
            if (isRootModal) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    overridePendingTransition(R.anim.no_anim, R.anim.bbmeat_modal_exit);
                }
            } else if (!isRoot && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                overridePendingTransition(R.anim.bbmeat_activity_backpressed_entrace, R.anim.bbmeat_activity_backpressed_exit);
            }
        }
    }

    @Override
    public View handleWidget(BasePageActivity activity, ViewGroup layout, JsonObject json) throws Exception {
        return HandlerRegistry.handleWidget(this, layout, json);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateWidget(BasePageActivity meat_activity, View widget_to_update, JsonElement json) {
    	Object tag = widget_to_update.getTag(R.id.bbmeat_widget_pointer);
    	if (tag != null) {
	    	try {
	    		widget_to_update = ((WeakReference<View>)tag).get();
	
			} catch (ClassCastException e) {
				BBLog.e("R.id.bbmeat_widget_pointer must be a weakreference to a view!");
			}
    	}

    	tag = widget_to_update.getTag(R.id.bbmeat_widget_type);
        if (tag != null) {
            HandlerRegistry.getWidgetHandler((String) tag).updateWidget(meat_activity, widget_to_update, json);
        }
    }

    @Override
    public void handleServerResponse(RequestHandler.RequestType req_type, int result_code, final String content_type, final String content, Bundle extras) {

        if (result_code == 200) {
            pageRequestExtras = extras;
            pageURL = extras.getString("com.cysavio.meat.PAGE_URL");
            // The content type checked comes from the extras Bundle, not from the content_type
            // parameter.
            if (!extras.getString("com.cysavio.meat.CONTENT_TYPE").contains("application/json")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear the current content
                        if (contentContainer != null) contentContainer.removeAllViews();
                        if (topAnchors != null) topAnchors.removeAllViews();
                        if (bottomAnchors != null) bottomAnchors.removeAllViews();
                            processHtmlResponse(pageURL, content);
                        }
                });
            } else if (content == null || content.length() == 0) {
                BBLog.e("JSON response type found, but there is not content.");

            } else {
                // Page as JSON
                try {
                    StandardWidgetsHandler.processJson(this, content, extras);
                    
                } catch (Exception e) {
                	BBLog.e("Failed to prepare UI element from JSON: ",e);
                }
            }            
            
        } else {
            BBLog.e("Server request error: " + result_code);

            Toast.makeText(this, (getResources().getBoolean(R.bool.bbmeat_debug) ? "Request error: " + result_code : getString(R.string.bbmeat_userfriendly_server_error)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void cancelRequest(RequestHandler.RequestType rt) {
        if (rt == RequestHandler.RequestType.PAGE) {
            finish();
        }
    }

    /** Handle basic actions - show details, dismiss, etc. **/
    protected void handleAction(Bundle action_opts) {
        if (action_opts == null) return;
        ActionType.executeAction(action_opts, this);
    }

    @Override
    public void notifyPagePopulated() {
    }

    /**
     * Runs only while either table is missing, so the tables are built once per process and shared
     * by all pages. Height keys run from 0 to IOS_MAX_HEIGHT and width keys from 0 to
     * IOS_MAX_WIDTH, each value scaled from the device's pixel size. Keys go in ascending order.
     */
    private void initializeConversion() {
        if (widthConversion == null || heightConversion == null) {
            widthConversion = new SparseArray<Integer>(320);
            heightConversion = new SparseArray<Integer>(455);

            int DEVICE_WIDTH = getResources().getDisplayMetrics().widthPixels;
            int DEVICE_HEIGHT = getResources().getDisplayMetrics().heightPixels;
            for (int i = 0; i <= AppConstants.IOS_MAX_HEIGHT; i++) {
                int hValue = (int) (i / AppConstants.IOS_MAX_HEIGHT * DEVICE_HEIGHT);
                heightConversion.put(i, hValue);
                if(i <= AppConstants.IOS_MAX_WIDTH){
                         int wValue = (int) (i / AppConstants.IOS_MAX_WIDTH * DEVICE_WIDTH);
                    widthConversion.put(i, wValue);
                }
            }
        }
    }

    /**
     * Returns an empty unmodifiable map while no page is loaded, so callers need no null check.
     */
    public Map<String, JsonElement> getPageColors() {
    	return page != null ? page.getColors() : Collections.unmodifiableMap(new HashMap<String, JsonElement>());
    }

    public String getPageURL() {
        return pageURL;
    }
    
    public ViewGroup getPageLayout() { return pageLayout; }
    public ViewGroup pageLayout;
    CustomScrollView csv;

	/**
	 * Uses the default tag rather than a keyed tag.
	 */
	public View findViewWithTag(View view, Object tagValue) {
		return findViewWithTag(view, -1, tagValue);
	}

	/**
	 * Depth-first search that returns the first match; a ViewGroup's own tag is never checked,
	 * only those of views below it, and a tagID of -1 means the default tag.
	 */
	public View findViewWithTag(View view, int tagID, Object tagValue) {
		View foundView;

    	if (view != null && view instanceof ViewGroup) {
    		ViewGroup vg = (ViewGroup)view;

    		for(int idx=0;idx<vg.getChildCount();idx++) {
                foundView = this.findViewWithTag(vg.getChildAt(idx), tagID, tagValue);
    			if (foundView != null) return foundView;
    		}
    		return null;
    	}

    	foundView = null;
    	if (view != null) {
    		foundView = getViewWithTag(view, tagID, tagValue);
    	}

    	return foundView;
	}

	/**
	 * Tags are compared with equals, so a tag must be non-null and equal to tagValue; a null view
	 * gives null.
	 */
	private View getViewWithTag(View view, int tagID, Object tagValue) {
		return view != null
				? (tagID != -1
						? (view.getTag(tagID) != null && view.getTag(tagID).equals(tagValue))
						 		? view : null
							: (view.getTag() != null && view.getTag().equals(tagValue))
						 		? view : null)
						: null;
	}
}
