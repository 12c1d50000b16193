/*
 * Turns server action JSON tags into enum constants and runs actions that have been converted into
 * Bundles. executeAction copies the bundle and reads its type, method and target. It queues any
 * nested "actions" on BasePageActivity.actionQueue. CUSTOM actions go to HandlerRegistry; for
 * every other type it switches on the method: opening pages through push and PageFactory, requests
 * through RequestHandler, menu and navbar changes on the activity, payment activities, and
 * BBAnalytics calls. The TAB, EVENT and TRANSACTION cases parse the bundle's "rawJson" string
 * again to reach fields the bundle does not hold as typed values.
 */
package com.cysavio.meat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.CheckoutPageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paypal.android.sdk.payments.PaymentActivity;

import io.card.payment.CardIOActivity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant carries the wire tag that server JSON uses in its "type" field. executeAction is
 * the dispatcher every action goes through.
 */
public enum ActionType {
  NAVIGATION("navigation"),
  UPDATE("update"),
  CUSTOM("custom"),
  ANALYTICS("analytics"),
  DRAWER("drawer"),
  FORM("form"),
  SUBMIT("submit"),
  UNKNOWN("unknown")
  ;

  private final String tag;

  ActionType(String tag) {
    this.tag = tag;
  }

  /**
   * Built once by the static block below from each constant's tag. Lookups are exact string
   * matches, so "Navigation" finds nothing.
   */
  private static final Map<String, ActionType> lookupTag = new HashMap<String, ActionType>();
  static {
    for (ActionType e : EnumSet.allOf(ActionType.class)) {
      lookupTag.put(e.tag, e);
    }
  }

  /**
   * A missing "type" key or an unrecognised tag both give UNKNOWN, never null: {"type":"popup"}
   * makes getFromLabel return null, which becomes UNKNOWN.
   */
  public static ActionType fromJson(JsonObject o) {
    ActionType enumInstance = o.has("type") ? getFromLabel(o.get("type").getAsString()) : null;
    return enumInstance == null ? UNKNOWN : enumInstance;
  }

  /**
   * Returns null when the key is absent. In executeAction a null type is not CUSTOM, so with no
   * method it falls to UNKNOWN and then to the default log branch.
   */
  public static ActionType getFromBundle(Bundle b) {
    if (!b.containsKey(AppConstants.ACTION_TYPE)) {
      return null;
    }

    return (ActionType) b.getSerializable(AppConstants.ACTION_TYPE);
  }

  /**
   * Null for any string that is not one of the constants' tags.
   */
  public static ActionType getFromLabel(String s) {
    return lookupTag.get(s);
  }

  /**
   * The activity is the page the action runs on; every case except the queueing of sub-actions
   * depends on it.
   */
  public static void executeAction(Bundle actionOpts, BasePageActivity activity) {
    // Handlers add to and take from the bundle (a form submit drops submitForm): the widget's stored action stays as built.
    actionOpts = new Bundle(actionOpts);
    ActionType type = getFromBundle(actionOpts);
    ActionMethodType method = ActionMethodType.getFromBundle(actionOpts);
    String target = actionOpts.getString("target");

    // Sub-actions go to the shared queue, which the page drains after this action.
    if (actionOpts.getString("actions") != null) {
      // Each array element must be a JSON object; each is turned into its own action bundle before
      // this action's own work starts.
      for (JsonElement je : new JsonParser().parse(actionOpts.getString("actions")).getAsJsonArray()) {
        BasePageActivity.actionQueue.add(StandardWidgetsHandler.processActionOptions(je.getAsJsonObject()));
      }
    }

    // CUSTOM returns before the method is looked at, so any method on a custom action is ignored.
    if (type == CUSTOM) {
      HandlerRegistry.performCustomActionMethod(actionOpts.getString("actionName"), activity, actionOpts);
      return;
    }
    // Default method when none is given: {"type":"form"} or {"type":"submit"} becomes SUBMIT;
    // {"type":"navigation"} becomes UNKNOWN, which no case handles, so it reaches the default
    // warning.
    if (method == null) {
      method = (type == FORM || type == SUBMIT) ? ActionMethodType.SUBMIT : ActionMethodType.UNKNOWN;
    }

    switch (method) {
      case PUSH:
      case MODAL:
        // getBoolean gives false when "clearStack" is absent, so the back stack is kept unless the
        // action asks otherwise.
        push(activity, actionOpts, target, actionOpts.getString("pageType"), method == ActionMethodType.MODAL, actionOpts.getBoolean("clearStack"));
        break;
      case OPEN:
        // Closes an open slide menu first; the page is then opened as a plain push, never modal.
        if (activity.menu != null) activity.menu.showContent(true);
        push(activity, actionOpts, target, actionOpts.getString("pageType"), false, actionOpts.getBoolean("clearStack"));
        break;
      case POP_ROOT:
        // Reopens the home page from string resources with clearStack true, so the whole task is
        // replaced and the home page becomes the root.
        push(activity, actionOpts, activity.getString(R.string.bbmeat_app_home_url), activity.getString(R.string.bbmeat_app_home_pagetype), false, true);
        break;
      case POP:
        // Closes only this page; the previous activity on the stack is shown again.
        activity.finish();
        break;
      case DISMISS:
        activity.dismiss();
        break;
      case RELOAD:
        // Reloads the given target, or the current page's URL when there is none.
        RequestHandler.sendServerRequest(activity, activity, target != null ? target : activity.getPageURL(), RequestHandler.RequestType.PAGE_RELOAD);
        break;
      case WEBVIEW:
        // The web page takes the place of the page's content.
        ((ViewGroup) activity.getPageLayout().findViewById(R.id.bbmeat_widget_container)).removeAllViews();
        // A relative target is joined to the app base URL by RequestHandler.addBaseUrl before the
        // page content is rendered.
        activity.processHtmlResponse(RequestHandler.addBaseUrl(activity.getString(R.string.bbmeat_app_base_url), target), null, true);
        break;
      case TAB:
        // The tab bar's own item listener opens the tab.
        ((ViewGroup) activity.findViewById(R.id.bbmeat_tabbar)).getChildAt(rawJson(actionOpts).get("target").getAsInt()).performClick();
        break;
      case SECTION:
      case WIDGET:
        // The whole bundle goes to the page, which decides which section or widget to change.
        activity.handleUpdateEvent(actionOpts);
        break;
      case PAGE:
      case ANCHOR:
        // A COMPONENT response has its sections appended to the current page.
        RequestHandler.sendServerRequest(activity, activity, target, RequestHandler.RequestType.COMPONENT);
        break;
      case TOGGLE_LEFT:
      case TOGGLE_RIGHT:
        if (activity.menu != null) {
          // If the chosen side is already open, the menu closes back to content; otherwise that
          // side opens. A page without a menu does nothing.
          boolean left = method == ActionMethodType.TOGGLE_LEFT;
          if (left ? activity.menu.isMenuShowing() : activity.menu.isSecondaryMenuShowing()) {
            activity.menu.showContent(true);
          } else if (left) {
            activity.menu.showMenu(true);
          } else {
            activity.menu.showSecondaryMenu(true);
          }
        }
        break;
      case SUBMIT:
        ((FormPageActivity) activity).handleFormSubmit(target, actionOpts, actionOpts.getString("variation"));
        break;
      case HIDE:
        activity.hideNavbar();
        break;
      case SHOW:
        activity.showNavbar();
        break;
      case PAYPAL:
        // The result comes back to this activity's onActivityResult under PAYPAL_RESULT.
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), CheckoutPageActivity.PAYPAL_RESULT);
        break;
      case CARD_IO:
        activity.startActivityForResult(new Intent(activity, CardIOActivity.class).putExtra("io.card.payment.appToken", AppConstants.CARD_IO_APP_TOKEN),
            CheckoutPageActivity.CARD_IO_REQUEST_CODE);
        break;
      case GOOGLE_WALLET:
        // The cover laid over the page's Wallet button checks the session, then presses the button.
        View wallet = activity.findViewById(R.id.wallet_button_fragment_container);
        if (wallet != null) {
          ViewGroup wrapper = (ViewGroup) wallet.getParent();
          // The last child of the Wallet container's parent gets a single synthetic ACTION_UP at
          // (0,0), with no ACTION_DOWN before it. A page without the Wallet container does
          // nothing.
          wrapper.getChildAt(wrapper.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        break;
      case PAGE_VIEW:
        BBAnalytics.getInstance(activity).trackPageView(actionOpts.getString("pageName"), activity);
        break;
      case EVENT:
        Map<String, String> params = new HashMap<String, String>();
        // Only primitive values are copied; nested objects and arrays are dropped. For
        // {"method":"event","eventName":"add","sku":"12","x":{}} the params become {sku:"12"}
        // after the three routing keys below are removed.
        for (Map.Entry<String, JsonElement> e : rawJson(actionOpts).entrySet()) {
          if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
        }
        params.remove("type");
        params.remove("method");
        params.remove("eventName");
        BBAnalytics.getInstance(activity).sendEvent(actionOpts.getString("eventName"), params);
        break;
      case TRANSACTION:
        JsonObject jo = rawJson(actionOpts);
        // orderNumber, total, shipping and tax must all be in the raw JSON; get returns null for a
        // missing one, and calling getAs on it throws.
        BBAnalytics.getInstance(activity).sendTransaction(new BBAnalytics.BBTransaction(actionOpts.getString("rawJson"), jo.get("orderNumber").getAsString(),
            jo.get("total").getAsFloat(), jo.get("shipping").getAsFloat(), jo.get("tax").getAsFloat(), null), activity);
        break;
      case ENGAGEMENT:
        BBAnalytics.getInstance(activity).trackEngagement(actionOpts.getString("eventName"));
        break;
      default:
        // Reached by UNKNOWN and by any method without a case above.
        BBLog.w("No handling for action " + type + "/" + method + ": " + actionOpts.getString("rawJson"));
        break;
    }
  }

  /**
   * Opens a page: the target URL, else the inline "page" JSON, else the page held in the session.
   * Pages opened from a modal are modal too and report back under MODAL_RESULT, so a dismiss
   * closes the whole modal chain.
   */
  private static void push(BasePageActivity activity, Bundle actionOpts, String target, String pageType, boolean modal, boolean clearStack) {
    // Pages default to the generic "Page" type.
    if (pageType == null) pageType = "Page";
    Intent i;
    // Order of precedence: the target URL if one is given; otherwise inline "page" JSON; otherwise
    // the page held in the session; otherwise a request for the (null) target.
    if (target == null && actionOpts.getString("page") != null) {
      i = PageFactory.createPageIntent(activity, pageType, actionOpts.getString("page"));
    } else if (target == null && actionOpts.getBoolean(AppConstants.PAGE_IN_SESSION)) {
      i = PageFactory.createPageInSessionIntent(activity, pageType);
    } else {
      i = PageFactory.createRequestPageIntent(activity, pageType, target);
    }
    i.putExtra(AppConstants.REQUEST_TYPE, RequestHandler.RequestType.PAGE);
    i.putExtra(AppConstants.CONTENT_TYPE, AppConstants.BBF_CONTENT_TYPE);

    // A cleared stack starts a new task as a root page and skips the modal flags below.
    if (clearStack) {
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      i.putExtra(AppConstants.ROOT_PAGE, true);
      activity.startActivity(i);
      return;
    }
    // ROOT_MODAL is true only for the first page of a modal chain: a normal page opening a modal
    // sets it true, and a modal page opening another sets it false.
    if (modal || activity.isModal) {
      i.putExtra(AppConstants.MODAL_PAGE, true);
      i.putExtra(AppConstants.ROOT_MODAL, !activity.isModal);
    }
    // Only pages opened from a modal page are started for a result; the first modal page is
    // started plainly.
    if (activity.isModal) {
      activity.startActivityForResult(i, AppConstants.MODAL_RESULT);
    } else {
      activity.startActivity(i);
    }
  }

  private static JsonObject rawJson(Bundle actionOpts) {
    // The "rawJson" string must hold a JSON object; it is parsed again on each call.
    return new JsonParser().parse(actionOpts.getString("rawJson")).getAsJsonObject();
  }
}
