/*
 * Base for widget builders that turn a JSON object into an Android view and later update it.
 * handleWidget runs the subclass's prepareWidget, and setProperties then applies action, size,
 * margin, padding, background colour, id and type in that order. Each of these goes through an
 * overridable hook that calls a static process helper, and finally the view is hidden when
 * "hidden" is true. The static helpers can also be used directly, as processProperties does,
 * without any override. The retrieveColor overloads resolve colours from an inline ARGB object,
 * the page colour map, the global colour map or a literal hex string.
 */
package com.cysavio.meat.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public abstract class WidgetHandler implements IWidgetHandler {
    
    /**
     * Set all the inherited WidgetHandler properties
     * @param meat_activity
     * @param view
     * @param parent
     * @param json
     */
    public void setProperties(BasePageActivity meat_activity, View view, ViewGroup parent, JsonObject json) {
        // Order matters: size runs before margin, so MarginLayoutParams created by processSize for
        // a view without params are then filled by processMargin, and the id and type tags come
        // last.
        setAction(meat_activity, view, json);
        setSize(meat_activity, view, json);
        setMargin(meat_activity, view, parent, json);
        setPadding(meat_activity, view, json);
        setBackgroundColor(meat_activity, view, json);
        setId(view, json);
        setType(view, json);
    }
    
    /**
     * Process the 'action' properties of a JSON object and apply them to the view
     * @param activity
     * @param view
     * @param json
     */
    public void setAction(BasePageActivity activity, View view, JsonObject json) {
        StandardWidgetsHandler.processAction(activity, view, json);
    }

    /**
     * Process the 'size' properties of a JSON object and apply them to the view
     * @param activity
     * @param view
     * @param json
     */
    public void setSize(BasePageActivity activity, View view, JsonObject json) {
        processSize(activity, view, json);
    }
    
    /**
     * Process the 'margin' properties of a JSON object and apply them to the view
     * @param activity
     * @param view
     * @param parent
     * @param json
     */
    public void setMargin(BasePageActivity activity, View view, ViewGroup parent, JsonObject json) {
        processMargin(activity, view, parent, json);
    }
    
    /**
     * Process the 'padding' properties of a JSON object and apply them to the view
     * @param activity
     * @param view
     * @param json
     */
    public void setPadding(BasePageActivity activity, View view, JsonObject json) {
        processPadding(activity, view, json);
    }
    
    /**
     * Process the 'backgroundColor' properties of a JSON object and apply them to the view
     * @param activity
     * @param view
     * @param json
     */
    public void setBackgroundColor(BasePageActivity activity, View view, JsonObject json) {
        processBackgroundColor(activity, view, json);
    }
    
    /**
     * Process the 'id' properties of a JSON object and apply them to the view
     */
    public void setId(View view, JsonObject json) {
        processId(view, json);
    }
    
    /**
     * Process the 'type' properties of a JSON object and apply them to the view
     * @param view
     * @param json
     */
    public void setType(View view, JsonObject json) {
        processType(view, json);
    }
    
    @Override
    public View handleWidget(BasePageActivity activity, ViewGroup parent, JsonObject json) throws Exception {

        // Subclasses only build the view and everything common is applied here, so a subclass
        // changes or suppresses one property by overriding its set hook, as TextField does with an
        // empty setId.
        View v = prepareWidget(activity, parent, json);

        setProperties(activity, v, parent, json);
        
        // Only a true "hidden" hides the view at build time; false leaves the layout's visibility.
        // GONE also removes the view from layout, not just from sight.
        if (json.has("hidden"))
            if (json.get("hidden").getAsBoolean())
                v.setVisibility(View.GONE);
            
        return v;
        
    }
    
    /**
     * Implementations shown inflate with attachToRoot false, so the view comes back unattached and
     * parent only supplies the matching layout params type.
     */
    public abstract View prepareWidget(BasePageActivity activity, ViewGroup parent, JsonObject json) throws Exception;
      
    /**
     * process the various "generic" JSON properties
     *
     * @param meat_activity 
     * @param view
     * @param json
     */
    public static void processProperties( BasePageActivity meat_activity, View view, ViewGroup parent, JsonObject json) {
        // Same order as setProperties, but static, so subclass overrides such as an empty setId
        // are bypassed.
        StandardWidgetsHandler.processAction(meat_activity, view, json);
        processSize( meat_activity, view, json );
        processMargin( meat_activity, view, parent, json );
        processPadding( meat_activity, view, json );
        processBackgroundColor( meat_activity, view, json );
        processId( view, json );
        processType( view, json );
    }  
    
    @Override
    public void updateWidget(BasePageActivity activity, View widget, JsonElement jo) {
        if (jo.isJsonObject()) {
            final JsonObject updateJson = jo.getAsJsonObject();
            // A new "action" object replaces the one already bound; unlike setAction, only the
            // nested "action" object is passed, not the whole JSON.
            if (updateJson.has("action")) {
                // Force the updating of a new action
                widget.setTag(R.id.bbmeat_action_item, null); 
                StandardWidgetsHandler.processAction(activity, widget, updateJson.getAsJsonObject("action"));
            }
            // enabled is applied at once on the calling thread.
            if (updateJson.has("enabled")) {
                if (updateJson.get("enabled").getAsBoolean())
                    widget.setEnabled(true);
                else
                    widget.setEnabled(false);
            }
            
            // Visibility changes are posted to the main looper, so they run on the UI thread after
            // the current message even when updateWidget is called from another thread, while the
            // action and enabled changes above are not posted. A false "hidden" makes the view
            // VISIBLE, which also undoes a build-time GONE.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (updateJson.has("hidden")) {
                        if (updateJson.get("hidden").getAsBoolean())
                            widget.setVisibility(View.GONE);
                        else
                            widget.setVisibility(View.VISIBLE);
                    }
                }
            });
            
        }
    }
    
    /**
     * process the "id" JSON field
     *
     * @param v
     * @param json
     */
    public static void processId( View v, JsonObject json ) {

        // The id becomes the view's default tag, so a later setTag(Object) on the same view
        // replaces it; nothing is set when getJsonAsString yields null or the view is null.
        String widget_id = MeatUtils.getJsonAsString(json, "id");
        if (widget_id != null && v != null) {
            v.setTag(widget_id);
        }

    }
    
    /**
     * process the "type" JSON field
     *
     * @param v
     * @param json
     */
    public static void processType( View v, JsonObject json ) {

        // type uses a keyed tag, so it does not collide with the id held in the default tag.
        String type_key = MeatUtils.getJsonAsString(json, "type");
        if (type_key != null && v != null) {
            v.setTag(R.id.bbmeat_widget_type, type_key);
        }
    }    
    
    /**
     * process the "colors"."background" JSON field
     *
     * @param meat_activity
     * @param view
     * @param json
     */
    public static void processBackgroundColor( BasePageActivity meat_activity, View view, JsonObject json ) {

        // The background changes only when "colors" exists and its "background" resolves; an
        // unresolved name leaves the current background.
        if (json.has("colors")) {
            Map <String, JsonElement> pageColors = meat_activity.getPageColors();
            Map <String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject jColors = json.getAsJsonObject("colors");
            Integer backgroundColor = retrieveColor("background", pageColors, globalColors, jColors);
            if (backgroundColor != null)
                view.setBackgroundColor(backgroundColor);
        }
    }
    
    public static void processMargin( Activity meat_activity, View view, ViewGroup parent, JsonObject json ) {
        
        // Margins start from the view's current margin params, so sides missing from an object
        // keep their old values. A bare number sets all four sides to that raw pixel value without
        // conversion, while in an object top and bottom are converted from dp and left and right
        // go through BasePageActivity.widthConversion.
        if ( json.has("margin")) {
            // left, top, right, bottom
            int margins[] = { 0, 0, 0, 0 };

            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams orig = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                margins[0] = orig.leftMargin;
                margins[1] = orig.topMargin;
                margins[2] = orig.rightMargin;
                margins[3] = orig.bottomMargin;
            }
            
            if ( json != null && json.has("margin") ) {

                JsonElement marginElem = json.get("margin");

                if (marginElem.isJsonPrimitive()) {
                    margins[0] = margins[1] = margins[2] = margins[3] = marginElem.getAsInt();
                } else {
                    JsonObject margin = json.getAsJsonObject("margin");

                    if ( margin.has("top") )
                        margins[1] = MeatUtils.dpToPx( margin.get("top").getAsFloat(), meat_activity );

                    if ( margin.has("bottom") )
                        margins[3] = MeatUtils.dpToPx( margin.get("bottom").getAsFloat(), meat_activity );

                    if ( margin.has("left") )
                        margins[0] = BasePageActivity.widthConversion.valueAt((int)margin.get("left").getAsFloat()).intValue();

                    if ( margin.has("right") )
                        margins[2] = BasePageActivity.widthConversion.valueAt((int)margin.get("right").getAsFloat()).intValue();
                }
            }
            
       
            try {
                
                // The cast is on the view's own params, so a non-margin type throws here and ends
                // in the catch below, where only a debug log records that margins were skipped.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                // If the view has no layout params and the parent's are not margin params, no
                // margins are set.
                if (mlp == null) {
                    // New params use MATCH_PARENT for both sizes, so a view that had none ends up
                    // filling its parent.
                    if (parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        // need to create layout params for view
                        mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        return;
                    }
                }
                    
                mlp.setMargins( margins[0], margins[1], margins[2], margins[3] );
                // setLayoutParams runs even when mlp is the view's existing object, so the view
                // requests a new layout with the changed margins.
                view.setLayoutParams(mlp);
                
                // Margined views inside a FrameLayout are aligned to the top
                if (mlp instanceof FrameLayout.LayoutParams)
                    ((FrameLayout.LayoutParams)mlp).gravity = Gravity.TOP;
            } catch (ClassCastException e) {
                // This handles views whose layout params are not margin params.
                BBLog.d("Widget type \"" + MeatUtils.getJsonAsString(json, "type") + "\" does not support margins.");
            }

        }
    }
    
    public static void processPadding( Activity meat_activity, View view, JsonObject json ) {

        // Padding starts from the view's current values, so sides missing from an object are kept.
        // A bare number sets all four sides to that raw pixel value, while top and bottom in an
        // object are dp-converted and left and right go through widthConversion, as in
        // processMargin.
        if ( json.has("padding")) {

            // left, top, right, bottom
            int[] padding = { view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() };

            if ( json != null && json.has("padding") ) {

                JsonElement paddingElem = json.get("padding");

                if (paddingElem.isJsonPrimitive()) {
                    padding[0] = padding[1] = padding[2] = padding[3] = paddingElem.getAsInt();
                } else {
                    JsonObject padding_obj = json.getAsJsonObject("padding");

                    if ( padding_obj.has("top") )
                        padding[1] = MeatUtils.dpToPx( padding_obj.get("top").getAsFloat(), meat_activity );

                    if ( padding_obj.has("bottom") )
                        padding[3] = MeatUtils.dpToPx( padding_obj.get("bottom").getAsFloat(), meat_activity );

                    if ( padding_obj.has("left") )
                        padding[0] = BasePageActivity.widthConversion.valueAt((int)padding_obj.get("left").getAsFloat()).intValue();

                    if ( padding_obj.has("right") )
                        padding[2] = BasePageActivity.widthConversion.valueAt((int)padding_obj.get("right").getAsFloat()).intValue();
                }
            }

            view.setPadding( padding[0], padding[1], padding[2], padding[3] );

        }
    }
    
    public static void processSize( Activity activity, View view, JsonObject json ) {

        if (json.has("size")) {
            // calculateSize returns width then height. Existing params are changed in place and
            // set again so the view relayouts, and a view without params gets new
            // MarginLayoutParams, which processMargin can then fill.
            int[] size = calculateSize(activity, json.getAsJsonObject("size"));
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null)
                lp = new ViewGroup.MarginLayoutParams(size[0], size[1]);
            else {
                lp.width = size[0];
                lp.height = size[1];
            }
            
            view.setLayoutParams(lp);
        }        
        
    }
    
    public static int[] calculateSize( Context context, JsonObject size ) {

        // A missing height or width stays WRAP_CONTENT, so {"height":50} alone returns
        // {WRAP_CONTENT, 50}: aspectWidth stays 0, the height ratio computes 50 * 0 / -2, which
        // truncates to 0, and both values fall back to the given ones.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int aspectWidth = 0;
        int aspectHeight = 0;
        int[] res = new int[2];

        if (size.has("height"))
            height = size.get("height").getAsInt();

        if (size.has("width"))
            width = size.get("width").getAsInt();
        
        // convert the size to whatever it needs to be based on sizing convention
        if (width != ViewGroup.LayoutParams.WRAP_CONTENT && width != ViewGroup.LayoutParams.MATCH_PARENT && width <= 320) { // up to 320 wide, use the width conversion range
            aspectWidth = BasePageActivity.widthConversion.valueAt(width).intValue();
        } else if (width != ViewGroup.LayoutParams.WRAP_CONTENT && width > 0) { // wider than 320, scale by the ratio to the device width
            // Example: width 640 on a 1080-pixel-wide screen gives 640 / 320 * 1080 = 2160 pixels.
            int DEVICE_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
            aspectWidth = (int) ((float) width / (float) 320 * DEVICE_WIDTH);
        }
        
        // scale the height by the same ratio as the width
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != ViewGroup.LayoutParams.MATCH_PARENT)
            aspectHeight = (int) ((float) (height * aspectWidth) / (float) width);
        
        // Height is scaled by the same factor as the width: width 640, height 100 and aspectWidth
        // 2160 give 100 * 2160 / 640 = 337 after truncation. A zero result, as when width is
        // WRAP_CONTENT or MATCH_PARENT and aspectWidth is 0, falls back to the raw height, and a
        // zero aspectWidth falls back to the raw width.
        if (aspectHeight == 0)
            aspectHeight = height;
        
        if (aspectWidth == 0)
            aspectWidth = width;
        
        res[0] = aspectWidth;
        res[1] = aspectHeight;        

        return res;

    }
    
    /**
     * Returns null when colorDef is null, lacks the key or the name matches nothing. An object
     * value is read as ARGB components, while a string is first looked up in the page map: a page
     * entry starting with '#' is parsed, a page object is read as ARGB, and any other page string
     * falls back to the global colour of the same name. Names not in the page map are tried in the
     * global map, then parsed when they start with '#'; Color.parseColor throws
     * IllegalArgumentException for a malformed hex string.
     */
    public static Integer retrieveColor(String colorKey, Map<String, JsonElement> pageColors, Map<String, Integer> globalColors, JsonObject colorDef) {
        Integer res = null;
        if (colorDef != null && colorDef.has(colorKey) && colorDef.get(colorKey).isJsonObject()) {
            res = MeatUtils.colorFromARGB(colorDef.getAsJsonObject(colorKey));
        } else if (colorDef != null && colorDef.has(colorKey)) {
            String color = colorDef.get(colorKey).getAsString();
            if (pageColors.containsKey(color)) {
                JsonElement je = pageColors.get(color);
                if (je.isJsonPrimitive()) {
                    String c = je.getAsString();
                    if (c.startsWith("#"))
                        res = Color.parseColor(c);
                    else if (globalColors.containsKey(color))
                        res = globalColors.get(color);
                } else if (je.isJsonObject()) {
                    res = MeatUtils.colorFromARGB(je.getAsJsonObject());
                }
            } else if (globalColors.containsKey(color))
                res = globalColors.get(color);
            else if (color.startsWith("#"))
                res = Color.parseColor(color);
        }
        return res;
    }
    
    /**
     * Example: {"background":"#FF0000"} with no page or global entry of that name resolves to
     * opaque red, and an unresolvable name returns defaultColor, as TextField does with white.
     */
    public static Integer retrieveColor(String colorKey, int defaultColor, Map<String, JsonElement> pageColors, Map<String, Integer> globalColors, JsonObject colorDef) {
        Integer res = retrieveColor(colorKey, pageColors, globalColors, colorDef);
        return res != null ? res.intValue() : defaultColor;
    }
    
    /**
     * Looks a bare colour name up in the page map, then in the global map; unlike the colorDef
     * overload, a name starting with '#' is not parsed directly, so an unknown name returns null.
     */
    public static Integer retrieveColor(String colorName, Map<String, JsonElement> pageColors, Map<String, Integer> globalColors) {
        Integer res = null;
        if (pageColors.containsKey(colorName)) {
            JsonElement je = pageColors.get(colorName);
            if (je.isJsonPrimitive()) {
                String c = je.getAsString();
                if (c.startsWith("#"))
                    res = Color.parseColor(c);
                else if (globalColors.containsKey(colorName))
                    res = globalColors.get(colorName);
            } else if (je.isJsonObject()) {
                res = MeatUtils.colorFromARGB(je.getAsJsonObject());
            }
        } else if (globalColors.containsKey(colorName))
            res = globalColors.get(colorName);
        
        return res;
    }

    /**
     * Returns defaultColor when the name resolves to nothing in either map.
     */
    public static Integer retrieveColor(String colorName, int defaultColor, Map<String, JsonElement> pageColors, Map<String, Integer> globalColors) {
        Integer res = retrieveColor(colorName, pageColors, globalColors);
        return res != null ? res.intValue() : defaultColor;
    }
}
