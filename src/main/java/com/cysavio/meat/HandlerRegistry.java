package com.cysavio.meat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.interfaces.IBBPageActivityListener;
import com.cysavio.meat.interfaces.ICustomActionMethod;
import com.cysavio.meat.interfaces.IValidation;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.annotation.NotThreadSafe;

/**
 * Individual map operations are thread-safe, but check-then-put in the register methods is not
 * atomic, and the page activity listener field has no synchronization.
 */
@NotThreadSafe
public class HandlerRegistry {
    // Creating it on load rather than lazily initializing with synchronization overhead.
    private static final HandlerRegistry INSTANCE = new HandlerRegistry();

    /**
     * Only one listener is held; registering another replaces it.
     */
    private static IBBPageActivityListener bbPageActivityListener;

    // Handler Registry for widget parsing
    private final ConcurrentHashMap<String, IWidgetHandler> widgetHandlerMap;

    // Handler Register for different Main Activity types
    private final ConcurrentHashMap<String, Class> pageTypeMap;

    // Handler Register for different custom action types
    private final ConcurrentHashMap<String, ICustomActionMethod> customActionMethodMap;

    // Handler Register for different form validations types
    private final ConcurrentHashMap<String, IValidation> validationMap;

    // Handler Register for different tab action types
    private final ConcurrentHashMap<String, ITabAction> tabActionMap;

	/**
	 * @return the INSTANCE
	 */
	public static HandlerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Private constructor, initializes the handler maps.
	 */
	private HandlerRegistry() {
		widgetHandlerMap = new ConcurrentHashMap<String, IWidgetHandler>();
        pageTypeMap = new ConcurrentHashMap<String, Class>();
        customActionMethodMap = new ConcurrentHashMap<String, ICustomActionMethod>();
        validationMap = new ConcurrentHashMap<String, IValidation>();
        tabActionMap = new ConcurrentHashMap<String, ITabAction>();
	}

    /**
     * Register single custom BBPageActivityListener
     */
	public static void registerPageActivityListener(IBBPageActivityListener listener){
        if(bbPageActivityListener != null){
            BBLog.w("You are overwriting an already custom BBPageActivityListener");
        }
        bbPageActivityListener = listener;
    }

    public static IBBPageActivityListener getPageActivityListener(){
        return bbPageActivityListener;
    }

    /**
     * Register custom action methods to the handler registry, specifying which custom action to load based
     * on key, this can also be overwritten to customize actions.
     * @param key The custom action key, specified in the manifest
     * @param actionMethod The custom action method
     */
    public static void registerCustomActionMethod(String key, ICustomActionMethod actionMethod) {
        // Overwriting is allowed and only logged; the last registration for a key wins.
        if (HandlerRegistry.getInstance().customActionMethodMap.containsKey(key)) {
            BBLog.w("You are overwriting an already custom pagetypes for PageType: " + key);
        }
        HandlerRegistry.getInstance().customActionMethodMap.put(key, actionMethod);
    }

    /**
     * Get the custom action method
     * @param key The custom action key, specified in the manifest
     * @return The custom action method or null if none is registered
     */
    public static ICustomActionMethod getCustomActionMethod(String key) {
        return HandlerRegistry.getInstance().customActionMethodMap.get(key);
    }

    /**
     * Perform the custom action defined in the manifest
     * @param key The custom action key, specified in the manifest
     * @param meatActivity The pages activity class that will be pass on as the context
     */
    public static void performCustomActionMethod(String key, BasePageActivity meatActivity, Bundle actionOpts) {
        // An unknown key only logs a warning, so a missing action silently does nothing.
        if (HandlerRegistry.getInstance().customActionMethodMap.containsKey(key)) {
            HandlerRegistry.getInstance().customActionMethodMap.get(key).performAction(meatActivity, actionOpts);
        } else {
            BBLog.w("No custom action method is registered for: " + key);
        }
    }


    /**
     * Register validations methods to the handler registry, specifying which validation to load based
     * on key, this can also be overwritten to customize validations.
     * @param key The validation key, specified in the manifest
     * @param validationMethod The validation method
     */
    public static void registerValidationMethod(String key, IValidation validationMethod) {
        if (HandlerRegistry.getInstance().validationMap.containsKey(key)) {
            BBLog.w("You are overwriting an already custom pagetypes for Validations: " + key);
        }
        HandlerRegistry.getInstance().validationMap.put(key, validationMethod);
    }

    /**
     * Get the validation method
     * @param key The validation key, specified in the manifest
     * @return The validation method or null if none is registered
     */
    public static IValidation getValidationMethod(String key) {
        return HandlerRegistry.getInstance().validationMap.get(key);
    }

    /**
     * Register tab actions methods to the handler registry, specifying which custom action to load based
     * on key, this can also be overwritten to customize actions.
     * @param key The action key, specified in the manifest
     * @param clazz The ITabAction class
     */
    public static void registerTabAction(String key, Class clazz) throws InstantiationException, IllegalAccessException {
        // The same key can be registered again; the newer instance replaces the older one, and the
        // warning text is the only signal.
        if (HandlerRegistry.getInstance().tabActionMap.containsKey(key)) {
            BBLog.w("You are overwriting an already custom tabAction for: " + key);
        }
        // One instance is created at registration and shared for every use of the key. This throws
        // ClassCastException if the class does not implement ITabAction.
        HandlerRegistry.getInstance().tabActionMap.put(key, (ITabAction)clazz.newInstance());
    }

    /**
     * Get the tab action
     * @param key The action key, specified in the manifest
     * @return The tab action or null if none is registered
     */
    public static ITabAction getTabAction(String key) {
        return HandlerRegistry.getInstance().tabActionMap.get(key);
    }


    /**
     * Register page types to the handler registry, specifying which main activity class to load based
     * @param key The page type key, specified in the manifest
     * @param clazz The pages activity class
     */
    public static void registerPageType(String key, Class clazz) {
        if (HandlerRegistry.getInstance().pageTypeMap.containsKey(key)) {
            BBLog.w("You are overwriting an already custom pagetypes for PageType: " + key);
        }
        HandlerRegistry.getInstance().pageTypeMap.put(key, clazz);
    }

    /**
     * Get the pages main activity class
     * @param key The page type key, specified in the manifest
     * @return The activity class or FormPageActivity if the type does not exists
     */
    public static Class getPageType(String key) {
        // Unknown keys fall back to FormPageActivity instead of null, so callers never get null
        // here. A null key makes ConcurrentHashMap throw.
        return HandlerRegistry.getInstance().pageTypeMap.containsKey(key)
                ? HandlerRegistry.getInstance().pageTypeMap.get(key)
                : FormPageActivity.class;
    }

    /**
     * Register a set of widget types (keys) to their associated widget class
     * @param types String array of widget types to register
     * @param clazz Widget class to register to the widget types
     */
    public static void registerWidgetHandler(String[] types, Class clazz) throws InstantiationException, IllegalAccessException {
        // Registers one new handler instance per type name, not one shared instance. A failure
        // partway leaves the earlier names registered.
        for (String type : types) {
            registerWidgetHandler(type, clazz);
        }
    }

    /**
     * Register widget type to its associated class
     * @param key Widget type to register
     * @param clazz Widget class to register to the widget type
     */
	public static void registerWidgetHandler(String key, Class clazz) throws InstantiationException, IllegalAccessException {
        if (HandlerRegistry.getInstance().widgetHandlerMap.containsKey(key)) {
            BBLog.w("You are overwriting an already custom handler for widget: " + key);
        }
		// Throws ClassCastException if the class does not implement IWidgetHandler; the map is
		// left unchanged for that key.
		HandlerRegistry.getInstance().widgetHandlerMap.put(key, (IWidgetHandler)clazz.newInstance());
	}

	/**
	 * Register Widget Handler
	 * @param key
     *      Handler Name
	 * @param handler
     *      IWidgetHandler Object
	 */
	public static void registerWidgetHandler(String key, IWidgetHandler handler) {
        if (HandlerRegistry.getInstance().widgetHandlerMap.containsKey(key)) {
            BBLog.w("You are overwriting an already custom handler for widget: " + key);
        }
		// Stores the caller's object itself, so one handler can be shared under several keys. A
		// null handler makes ConcurrentHashMap throw.
		HandlerRegistry.getInstance().widgetHandlerMap.put(key, handler);
	}

	/**
	 * Get a WidgetHandler from the map of registered widgethandlers.
	 * @param key
     *      the id of the widget handler to return
	 * @return
     *      IWidgetHandler - the widget handler
	 */
	public static IWidgetHandler getWidgetHandler(String key) {
		return HandlerRegistry.getInstance().widgetHandlerMap.get(key);
	}

	/**
	 * Static method, takes a parent view and a JsonObject and passes the JsonObject to the registered
	 * widget handler for its type in order to get the widget to render.
	 * @param parentView the ViewGroup to add the created View.
	 * @param json the JsonObject describing the View.
	 * @return View - The generated View for the provided JsonObject
	 */
	public static View handleWidget(BasePageActivity activity, final ViewGroup parentView, final JsonObject json) throws Exception {
		// Both missing "type" and an unregistered type are thrown rather than skipped, so callers
		// must catch them to keep rendering sibling widgets.
		if (!json.has("type")) {
			// Caller did not pass a JsonObject with a type attribute.
			throw new IllegalArgumentException("The JSON provided to handleWidget must contain a 'type' property.");
		}
		// getAsString throws if "type" is a JSON object or array, or is JSON null.
		final String widgetType = json.get("type").getAsString();
		final IWidgetHandler widgetHandler = HandlerRegistry
				.getInstance().widgetHandlerMap.get(widgetType);

		if (widgetHandler == null) {
			throw new IllegalArgumentException(
					"No handler registered for widget type: '" + widgetType);
		} else {
			return widgetHandler.handleWidget(activity, parentView, json);
		}
	}
}
