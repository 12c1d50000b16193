package com.cysavio.meat.pagetypes;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.cysavio.meat.ActionMethodType;
import com.cysavio.meat.ActionType;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.Page;
import com.cysavio.meat.model.Selector;
import com.cysavio.meat.model.SelectorItem;
import com.cysavio.meat.model.product.Product;
import com.cysavio.meat.model.product.ProductAvailability;
import com.cysavio.meat.model.product.ProductForm;
import com.cysavio.meat.model.product.ProductImage;
import com.cysavio.meat.model.product.ProductImageRefs;
import com.cysavio.meat.model.product.Variation;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.widgets.ProductSelect;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Page activity for a product: builds option selectors from the page JSON, narrows them to
 * in-stock variations and registers the add-to-cart and wishlist forms of the chosen variation.
 */
public class ProductPageActivity extends FormPageActivity implements IWidgetHandler {
    public boolean isOrderedSelection = false;
    public boolean useVerticalSelector = false;

    // These maps are used to determine which items have been selected, which are valid, and where
    // to update the content after change.
    public Map<String, Boolean> mValidSelectionMap;
    /**
     * Keyed by bare selector name, for example "color", while the selector and validity maps use
     * name + "Select", for example "colorSelect".
     */
    public Map<String, String> mCurrentSelectionMap;
    public Map<String, Selector> mProductSelectors;
    public Map<String, ProductSelect> mProductSelectorViews;
    public List<Variation> mProductVariations;
    /**
     * Set to the selector count minus one, so three selectors give 2; it assumes priorities run
     * from 0 with no gaps.
     */
    public int mMaxPriority;

    Product mProduct;

    public ProductPageActivity() {
        super();
        mValidSelectionMap = new HashMap<String, Boolean>();
        mCurrentSelectionMap = new HashMap<String, String>();
        mProductSelectors = new HashMap<String, Selector>();
        mProductSelectorViews = new HashMap<String, ProductSelect>();
        mProductVariations = new ArrayList<Variation>();
        mMaxPriority = 0;
    }

    /**
     * Checks whether all selectors have been given required input by the user.
     *
     */
    public void checkValidSelection() {
        // An empty validity map counts as valid, so a page without selectors goes straight to
        // variation lookup.
        boolean isValid = true;
        for(Map.Entry<String, Boolean> isValidPair : mValidSelectionMap.entrySet()) {
            if(!isValidPair.getValue()) {
                isValid = false;
            }
        }
        // A full selection that matches no variation disables the button like an incomplete one.
        Variation productVariation = isValid ? getCurrentlySelectedVariation() : null;
        if(productVariation != null) {
            processSelectedProduct(productVariation);
        } else {
            // The button is looked up by tag and may be absent from the layout, hence the null
            // check.
            View v = getPageLayout().findViewWithTag("addToBagButton");
            if(v != null) {
                JsonObject updateJson = new JsonObject();
                updateJson.addProperty("enabled", false);
                HandlerRegistry.getWidgetHandler("Button").updateWidget(this, v, updateJson);
            }
        }
    }
    /**
     * Gets a selector based on priority.
     *
     * @param p - The selector priority
     */
    public Selector getSelector(int p) {
        if (mProductSelectors != null) {
            for (Map.Entry<String, Selector> selector : mProductSelectors.entrySet()) {
                // Returns the first selector with this priority in hash order; if two selectors
                // share a priority, which one wins is not fixed.
                if (selector.getValue().getPriority().intValue() == p) {
                    return selector.getValue();
                }
            }
        }
        return null;
    }
    /**
     * Get all valid options for a selector.
     *
     * @param selectorName - The name of the selector that we want to get options for.
     * @return A set of valid options for the selector
     */
    public Set<String> getValidSelectorOptions(String selectorName) {
        return getValidSelectorOptions(selectorName, mCurrentSelectionMap);
    }
    /**
     * Traverses all in-stock variations and collects the options for a selector that match
     * the other selections.
     *
     * @param selectorName - The name of the selector that we want to get options for.
     * @param selectionMap - A map of what the user has selected up to this point.
     * @return A set of valid options for the selector
     */
    public Set<String> getValidSelectorOptions(String selectorName, Map<String, String> selectionMap) {
        Set<String> validOptions = new HashSet<String>();
        for(Variation variation : mProductVariations) {

            // Out-of-stock variations never contribute options, even when they match every
            // selection.
            if(variation.getAvailability().getId().equalsIgnoreCase("OUT_OF_STOCK"))
                continue;
            // loop through current selection map and see if this variation is valid for that option.
            boolean match = true;
            for(Map.Entry<String, String> selectedOptions : selectionMap.entrySet()) {
                // The selector's own current choice is skipped so that its alternatives stay
                // offered, and null selections place no constraint.
                if(!selectedOptions.getKey().equalsIgnoreCase(selectorName)) {
                    if(selectedOptions.getValue() != null && !selectedOptions.getValue().equalsIgnoreCase(variation.getOptions().get(selectedOptions.getKey())) ) {
                        match = false;
                    }
                }
            }
            if(match) {
                // A matching variation that lacks this option adds null to the set.
                validOptions.add(variation.getOptions().get(selectorName));
            }
        }

        return validOptions;
    }

    /**
     * Process the selectors that are present on this product page so that the select boxes can be
     * generated.
     *
     * @param selectors - A JsonArray containing all selectors
     */
    protected void processSelectors(JsonArray selectors) {
        if(selectors != null) {
            // Assumes the priorities in the JSON are 0 to size - 1.
            mMaxPriority = selectors.size() - 1;
            for(JsonElement je : selectors) {
                JsonObject selector = je.getAsJsonObject();
                String name = selector.get("name").getAsString();
                int priority = selector.get("priority").getAsInt();
                Selector s = new Selector();
                s.setName(name);
                s.setPriority(priority);
                s.setValueMap(new HashMap<String, SelectorItem>());
                if(mProductSelectors == null) mProductSelectors = new HashMap<String,Selector>();
                // The name suffixed with "Select" must match the widget id used later in
                // handleWidget and handleWidgetEvent.
                mProductSelectors.put(name + "Select", s);
                if(mValidSelectionMap == null) mValidSelectionMap = new HashMap<String, Boolean>();
                mValidSelectionMap.put(name + "Select", false);
                if(mCurrentSelectionMap == null) mCurrentSelectionMap = new HashMap<String, String>();
                // A null entry means "not chosen yet", and getValidSelectorOptions treats it as
                // matching anything.
                mCurrentSelectionMap.put(name, null);
            }
        }
    }
    /**
     * Process the variations from the JSON and add it to a list of Variation objects.
     *
     * @param variations - A JsonArray containing JSON representations of variations.
     */
    protected void processVariations(JsonArray variations) {
        if(mProduct == null) mProduct = new Product();
        processVariations(mProduct, variations);
    }
    /**
     * Process the variations from the JSON and add it to a list of Variation objects.
     *
     * @param product - A Product object.
     * @param variations - A JsonArray containing JSON representations of variations.
     */
    protected void processVariations(Product product, JsonArray variations) {
        if(variations != null) {
            if(product == null){
                product = new Product();
            }
            // Selectors must already be processed: any option key without a selector throws below.
            if(mProductSelectors == null) mProductSelectors = new HashMap<String, Selector>();
            for(JsonElement je : variations) {
                JsonObject variation = je.getAsJsonObject();
                JsonObject optionJson = variation.getAsJsonObject("options");
                // Extract out a SelectorItem from this variation and add it to its Selector.
                for (Map.Entry<String, JsonElement> entry : optionJson.entrySet()) {
                    Selector selector = mProductSelectors.get(entry.getKey() + "Select");
                    if (selector != null) {
                        Map<String,SelectorItem> valueMap = selector.getValueMap();
                        String optionValue = entry.getValue().getAsString();
                        // Only the first variation carrying a value creates its item, so a colour
                        // takes its swatch from the first variation that has that colour.
                        if (!valueMap.containsKey(optionValue)) {
                            SelectorItem sItem = new SelectorItem();
                            sItem.setTitle(optionValue);
                            sItem.setValue(optionValue);
                            if (entry.getKey().equalsIgnoreCase("color") && variation.has("swatch") && !variation.get("swatch").isJsonNull()) {
                                sItem.setSwatch(variation.get("swatch").getAsString());
                            }
                            valueMap.put(optionValue, sItem);
                        }
                    } else {
                        String errorMessage = "Could not find the selector: "
                                + entry.getKey()
                                + ". Ensure that you processed that selector "
                                + "in ProductPageActivity.processSelectors(JsonArray selectors)";
                        throw new IllegalStateException(errorMessage);
                    }
                }
            }
            GsonBuilder gb = new GsonBuilder();
            gb.registerTypeAdapter(ProductImageRefs.class, new ProductImageRefs.Deserializer());
            gb.registerTypeAdapter(ProductAvailability.class, new ProductAvailability.Deserializer());
            gb.registerTypeAdapter(ProductForm.class, new ProductForm.Deserializer());
            
            Type variationList = new TypeToken<ArrayList<Variation>>(){}.getType();
            // Replaces the variation list built so far; the product argument is not filled.
            mProductVariations = gb.create().fromJson(variations, variationList);
        }
    }
    /**
     * Gets a variation based on currently chosen options.
     *
     * @return - The selected Variation, or null if invalid.
     */
    protected Variation getCurrentlySelectedVariation() {
        ArrayList<Pair<String,String>> selectedOptions = new ArrayList<Pair<String,String>>();
        // Here we get the current list of selections
        for(Map.Entry<String, String> entry : mCurrentSelectionMap.entrySet()) {
            selectedOptions.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }
        // We only set out selected variation if it matches every single option.
        Variation selectedVariation = null;
        for(Variation variation : mProductVariations) {
            // A variation lacking an option, or with null options, still matches on that option,
            // and a null selection fails the comparison only against a variation that has a value.
            boolean isMatch = true;
            for(Pair<String,String> option : selectedOptions) {
                if(variation.getOptions() != null) {
                    if(variation.getOptions().get(option.first) != null) {
                        if(!variation.getOptions().get(option.first).equalsIgnoreCase(option.second)) {
                            isMatch = false;
                            break;
                        }
                    }
                }
            }
            if(isMatch) {
                // There is no break, so when several variations match, the last one in list order
                // wins.
                selectedVariation = variation;
            }
        }
        return selectedVariation;
    }
    /**
     * Generates the available options for the select boxes.
     *
     * @param selectorName - The name of the select box that we want to get options for.
     * @return A json array definition of this select box
     */
    protected JsonArray generateProductSelectOptions(String selectorName) {
        JsonArray selectOptions = new JsonArray();
        if(mProductSelectors != null) {
            // Throws a NullPointerException if selectorName was never registered by
            // processSelectors.
            Selector selector = mProductSelectors.get(selectorName);
            // First maps need to be converted to the JsonArray items that the ProductSelector wants.
            // Okay so this is a map of SelectorItems
            for(Map.Entry<String, SelectorItem> entry : selector.getValueMap().entrySet()) {
                JsonObject selectItem = new JsonObject();
                selectItem.addProperty("title", entry.getKey());
                selectItem.addProperty("value", entry.getKey());
                // Time for the widget data within this item
                JsonObject widget = new JsonObject();
                widget.addProperty("type", "Option");
                widget.addProperty("title", entry.getKey());
                JsonObject size = new JsonObject();
                // Fixed option size and 2-unit spacing: top spacing in vertical layouts, left
                // spacing otherwise.
                size.addProperty("width",45);
                size.addProperty("height",30);
                widget.add("size", size);
                JsonObject margin = new JsonObject();
                if(useVerticalSelector)
                    margin.addProperty("top", 2);
                else
                    margin.addProperty("left", 2);

                widget.add("margin", margin);
                // Swatches are only emitted for the selector whose id is "colorSelect", matching
                // the "color" key checked in processVariations.
                if(selectorName.equalsIgnoreCase("colorSelect") && !TextUtils.isEmpty(entry.getValue().getSwatch())) {
                    widget.addProperty("swatch", entry.getValue().getSwatch());
                }
                selectItem.add("widget", widget);
                // Now time for the action
                JsonObject action = new JsonObject();
                // Selecting an item raises an update event naming this selector, which
                // handleWidgetEvent routes back here.
                action.addProperty("type", "update");
                action.addProperty("method", "widget");
                JsonArray widgets_to_update = new JsonArray();
                JsonObject update_widget = new JsonObject();
                update_widget.addProperty("id",selectorName);
                update_widget.addProperty("value",entry.getKey());
                widgets_to_update.add(update_widget);
                action.add("widgets", widgets_to_update);
                selectItem.add("didSelectAction", action);
                // Add this item to the JSON array
                selectOptions.add(selectItem);
            }
        }

        return selectOptions;
    }
    /**
     * Extracts out data from the selected product, enables or disables the add to bag button
     * based on its availability and registers its add to cart/add to wishlist forms.
     *
     * @param variation - The currently selected variation
     */
    private void processSelectedProduct(Variation variation) {

        if(variation != null) {
            ProductAvailability pa = variation.getAvailability();
            // The button is passed to updateWidget here even if findViewWithTag returned null.
            View v = getPageLayout().findViewWithTag("addToBagButton");
            if(pa != null){
                // An out-of-stock variation leaves the button disabled and registers no cart form.
                boolean inStock = !"OUT_OF_STOCK".equalsIgnoreCase(pa.getId());
                JsonObject updateJson = new JsonObject();
                updateJson.addProperty("enabled", inStock);
                HandlerRegistry.getWidgetHandler("Button").updateWidget(this, v, updateJson);
                if(inStock && pa.getAddToCart() != null && pa.getAddToCart().getForm() != null){
                    addFormToMap("addToCartForm", pa.getAddToCart().getForm());
                    // Add in the other path for this form.
                    addFormToMap("add_to_cart", pa.getAddToCart().getForm());

                }
                if(pa.getAddToWishlist() != null && pa.getAddToWishlist().getForm() != null){
                    addFormToMap("addToWishlistForm", pa.getAddToWishlist().getForm());
                }
            }else{
                JsonObject updateJson = new JsonObject();
                updateJson.addProperty("enabled", false);
                HandlerRegistry.getWidgetHandler("Button").updateWidget(this, v, updateJson);
            }
        }
    }
    /**
     * Extracts out url of image from a variation.
     *
     * @param product - The currently selected variation
     * @return pimage_url - the url to extracted from the passed variation.
     */

    private String extractImageUrlFromProduct(Variation product) {
        String pimage_url = null;
        if(product.getImages() != null && product.getImages().size() > 0) {
            // The order of preference is the 2x URL of the first image, then its 1x URL, then the
            // full image, then the large thumbnail, then the small thumbnail.
            pimage_url = product.getImages().get(0).getTwoX();
            if(pimage_url != null) {
                return pimage_url;
            } else {
                pimage_url = product.getImages().get(0).getOneX();
                if(pimage_url != null) {
                    return pimage_url;
                }
            }
        }
        if(product.getImage() != null) {
            pimage_url = product.getImage().getFull();
            if(pimage_url == null) {
                pimage_url = product.getImage().getThumbLarge();
                if(pimage_url == null) {
                    pimage_url = product.getImage().getThumbSmall();
                }
            }
        }

        return pimage_url;
    }
    private void updateProductImage(String widget_tag, Variation product) {
        String pimage_url = extractImageUrlFromProduct(product);

        if(pimage_url != null) {
            BBImageView iv = (BBImageView)pageLayout.findViewWithTag(widget_tag);
            // BBImageView is cast without a check; a view with this tag of another type throws
            // ClassCastException.
            iv.setErrorImageResId(R.drawable.app_icon);
            iv.setUrl(pimage_url, Request.Priority.HIGH);
        }
    }
    @Override
    public View handleWidget(BasePageActivity activity, ViewGroup layout, JsonObject json) throws Exception {
        View view;
        // Select widgets are built here with items generated from variations; every other type
        // goes to the parent handler.
        if(json.has("type") && json.get("type").getAsString().equals("Select")) {
            String selector_id = json.get("id").getAsString();
            ProductSelect ps = new ProductSelect();
            ps.isVertical = (json.has("asset") &&
                    json.get("asset").getAsString().equals("SelectVertical"));
            // Registered under the JSON id, which must equal a selector key for events to reach it
            // later.
            mProductSelectorViews.put(selector_id, ps);
            json.add("items", generateProductSelectOptions(selector_id));
            BBLog.d("Modified ITEMS JSON: " + json.toString());
            view = ps.handleWidget(this, layout, json);
        } else {
            view = super.handleWidget(activity, layout, json);
        }
        return view;
    }

    @Override
    public void processNewPage(Page p, String json_text) {
        // Reset all of these from previous pages
        mProductVariations = new ArrayList<Variation>();
        mValidSelectionMap = new HashMap<String, Boolean>();
        mProductSelectorViews = new HashMap<String, ProductSelect>();
        final JsonObject jo = new JsonParser().parse(json_text).getAsJsonObject();
        // First get all the class variables set up
        JsonArray selectors = null;
        if (jo.has("selectors")) {
            selectors = jo.getAsJsonArray("selectors");
        }
        // Selectors must be processed before variations, since processVariations needs their value
        // maps to exist.
        processSelectors(selectors);

        JsonArray variations = null;
        if(jo.has("products")) {
            variations = jo.getAsJsonArray("products");
        }
        else if(jo.has("variations")) {
            variations = jo.getAsJsonArray("variations"); // Selectable Products
        }
        processVariations(variations);

        // Runs after selectors and variations are ready, because building the layout calls
        // handleWidget, which reads them.
        super.processNewPage(p, json_text);

        // A single variation is selected directly; otherwise the current selection is validated.
        if (mProductVariations.size() == 1) {
            // A single variation is used directly, whatever the selections are.
            processSelectedProduct(mProductVariations.get(0));
        } else {
            checkValidSelection();
        }

    }

    @Override
    public void handleFormSubmit(Form form, Bundle values, String variation) {
        super.handleFormSubmit(form, values, variation);
    }
    @Override
    protected boolean processFormResponse(int result_code, String json_text, Bundle extras) {
        if(!super.processFormResponse(result_code, json_text, extras)) {
            // Otherwise the response is shown as a cart page.
            extras.putSerializable("com.cysavio.meat.ACTION_TYPE", ActionType.NAVIGATION);
            extras.putSerializable("com.cysavio.meat.ACTION_METHOD_TYPE", ActionMethodType.PUSH);
            extras.putSerializable("com.cysavio.meat.REQUEST_TYPE", RequestHandler.RequestType.PAGE);
            // Removes any target so that the navigation uses the inline page JSON.
            extras.remove("target");
            extras.putString("page", json_text);
            extras.putString("pageType", "CartPage");

            ActionType.executeAction(extras, this);
        }
        // Always reports the response as handled.
        return true;
    }
    @Override
    public void handleWidgetEvent(Bundle event_data) {
        boolean selector_updated = false;
        JsonParser parser = new JsonParser();
        JsonArray widgets = null;
        if(event_data.containsKey("widgetsToUpdate")) {
            widgets = parser.parse(event_data.getString("widgetsToUpdate")).getAsJsonArray();
        } else if(event_data.containsKey("widgets")) {
            widgets = parser.parse(event_data.getString("widgets")).getAsJsonArray();
        }
        if(widgets != null) {
            BBLog.e("Product Page widget event bundle: " + event_data.toString());
            for(JsonElement je : widgets) {
                JsonObject jo = je.getAsJsonObject();
                String widget_id = jo.get("id").getAsString();
                // A missing value is stored as an empty string, not null.
                String value = "";
                if(jo.has("value")) {
                    value = jo.get("value").getAsString();
                }
                View v = pageLayout.findViewWithTag(widget_id);
                if(v != null) {
                    v.setTag(R.id.widget_data_value, value);
                    // Only ids that are selector keys, suffixed with "Select", are handled here;
                    // other updates go to the parent.
                    if(mProductSelectors.containsKey(widget_id)) {
                        selector_updated = true;
                        mProductSelectorViews.get(widget_id).updateWidget(this, v, je);

                        Variation variation = getCurrentlySelectedVariation();
                        if(variation != null) {
                            updateProductImage("productImage", variation);
                        }

                    }
                } else {
                    BBLog.e("widgetsToUpdate provided widget ID that could not be found on this page: "+widget_id);
                }
            }
        }
        // If any selector was updated, the parent never sees the event, including updates in the
        // same batch aimed at widgets that are not selectors.
        if(!selector_updated) {
            super.handleWidgetEvent(event_data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the parent setup sees the page as a product page.
        isPDP = true;
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
