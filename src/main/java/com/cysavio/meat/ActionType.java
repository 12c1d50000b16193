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

  private static final Map<String, ActionType> lookupTag = new HashMap<String, ActionType>();
  static {
    for (ActionType e : EnumSet.allOf(ActionType.class)) {
      lookupTag.put(e.tag, e);
    }
  }

  public static ActionType fromJson(JsonObject o) {
    ActionType enumInstance = o.has("type") ? getFromLabel(o.get("type").getAsString()) : null;
    return enumInstance == null ? UNKNOWN : enumInstance;
  }

  public static ActionType getFromBundle(Bundle b) {
    if (!b.containsKey(AppConstants.ACTION_TYPE)) {
      return null;
    }

    return (ActionType) b.getSerializable(AppConstants.ACTION_TYPE);
  }

  public static ActionType getFromLabel(String s) {
    return lookupTag.get(s);
  }

  public static void executeAction(Bundle b, BasePageActivity a) {
    // Handlers add to and take from the bundle (a form submit drops submitForm): the widget's stored action stays as built.
    b = new Bundle(b);
    ActionType type = getFromBundle(b);
    ActionMethodType method = ActionMethodType.getFromBundle(b);
    String target = b.getString("target");

    // Sub-actions go to the shared queue, which the page drains after this action.
    if (b.getString("actions") != null) {
      for (JsonElement je : new JsonParser().parse(b.getString("actions")).getAsJsonArray()) {
        BasePageActivity.actionQueue.add(StandardWidgetsHandler.processActionOptions(je.getAsJsonObject()));
      }
    }

    if (type == CUSTOM) {
      HandlerRegistry.performCustomActionMethod(b.getString("actionName"), a, b);
      return;
    }
    if (method == null) {
      method = (type == FORM || type == SUBMIT) ? ActionMethodType.SUBMIT : ActionMethodType.UNKNOWN;
    }

    switch (method) {
      case PUSH:
      case MODAL:
        push(a, b, target, b.getString("pageType"), method == ActionMethodType.MODAL, b.getBoolean("clearStack"));
        break;
      case OPEN:
        if (a.menu != null) a.menu.showContent(true);
        push(a, b, target, b.getString("pageType"), false, b.getBoolean("clearStack"));
        break;
      case POP_ROOT:
        push(a, b, a.getString(R.string.bbmeat_app_home_url), a.getString(R.string.bbmeat_app_home_pagetype), false, true);
        break;
      case POP:
        a.finish();
        break;
      case DISMISS:
        a.dismiss();
        break;
      case RELOAD:
        RequestHandler.sendServerRequest(a, a, target != null ? target : a.getPageURL(), RequestHandler.RequestType.PAGE_RELOAD);
        break;
      case WEBVIEW:
        // The web page takes the place of the page's content.
        ((ViewGroup) a.getPageLayout().findViewById(R.id.bbmeat_widget_container)).removeAllViews();
        a.processHtmlResponse(RequestHandler.addBaseUrl(a.getString(R.string.bbmeat_app_base_url), target), null, true);
        break;
      case TAB:
        // The tab bar's own item listener opens the tab.
        ((ViewGroup) a.findViewById(R.id.bbmeat_tabbar)).getChildAt(rawJson(b).get("target").getAsInt()).performClick();
        break;
      case SECTION:
      case WIDGET:
        a.handleUpdateEvent(b);
        break;
      case PAGE:
      case ANCHOR:
        // A COMPONENT response has its sections appended to the current page.
        RequestHandler.sendServerRequest(a, a, target, RequestHandler.RequestType.COMPONENT);
        break;
      case TOGGLE_LEFT:
      case TOGGLE_RIGHT:
        if (a.menu != null) {
          boolean left = method == ActionMethodType.TOGGLE_LEFT;
          if (left ? a.menu.isMenuShowing() : a.menu.isSecondaryMenuShowing()) {
            a.menu.showContent(true);
          } else if (left) {
            a.menu.showMenu(true);
          } else {
            a.menu.showSecondaryMenu(true);
          }
        }
        break;
      case SUBMIT:
        ((FormPageActivity) a).handleFormSubmit(target, b, b.getString("variation"));
        break;
      case HIDE:
        a.hideNavbar();
        break;
      case SHOW:
        a.showNavbar();
        break;
      case PAYPAL:
        a.startActivityForResult(new Intent(a, PaymentActivity.class), CheckoutPageActivity.PAYPAL_RESULT);
        break;
      case CARD_IO:
        a.startActivityForResult(new Intent(a, CardIOActivity.class).putExtra("io.card.payment.appToken", AppConstants.CARD_IO_APP_TOKEN),
            CheckoutPageActivity.CARD_IO_REQUEST_CODE);
        break;
      case GOOGLE_WALLET:
        // The cover laid over the page's Wallet button checks the session, then presses the button.
        View wallet = a.findViewById(R.id.wallet_button_fragment_container);
        if (wallet != null) {
          ViewGroup wrapper = (ViewGroup) wallet.getParent();
          wrapper.getChildAt(wrapper.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        break;
      case PAGE_VIEW:
        BBAnalytics.getInstance(a).trackPageView(b.getString("pageName"), a);
        break;
      case EVENT:
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : rawJson(b).entrySet()) {
          if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
        }
        params.remove("type");
        params.remove("method");
        params.remove("eventName");
        BBAnalytics.getInstance(a).sendEvent(b.getString("eventName"), params);
        break;
      case TRANSACTION:
        JsonObject jo = rawJson(b);
        BBAnalytics.getInstance(a).sendTransaction(new BBAnalytics.BBTransaction(b.getString("rawJson"), jo.get("orderNumber").getAsString(),
            jo.get("total").getAsFloat(), jo.get("shipping").getAsFloat(), jo.get("tax").getAsFloat(), null), a);
        break;
      case ENGAGEMENT:
        BBAnalytics.getInstance(a).trackEngagement(b.getString("eventName"));
        break;
      default:
        BBLog.w("No handling for action " + type + "/" + method + ": " + b.getString("rawJson"));
        break;
    }
  }

  /**
   * Opens a page: the target URL, else the inline "page" JSON, else the page held in the session.
   * Pages opened from a modal are modal too and report back under MODAL_RESULT, so a dismiss
   * closes the whole modal chain.
   */
  private static void push(BasePageActivity a, Bundle b, String target, String pageType, boolean modal, boolean clearStack) {
    if (pageType == null) pageType = "Page";
    Intent i;
    if (target == null && b.getString("page") != null) {
      i = PageFactory.createPageIntent(a, pageType, b.getString("page"));
    } else if (target == null && b.getBoolean(AppConstants.PAGE_IN_SESSION)) {
      i = PageFactory.createPageInSessionIntent(a, pageType);
    } else {
      i = PageFactory.createRequestPageIntent(a, pageType, target);
    }
    i.putExtra(AppConstants.REQUEST_TYPE, RequestHandler.RequestType.PAGE);
    i.putExtra(AppConstants.CONTENT_TYPE, AppConstants.BBF_CONTENT_TYPE);

    if (clearStack) {
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      i.putExtra(AppConstants.ROOT_PAGE, true);
      a.startActivity(i);
      return;
    }
    if (modal || a.isModal) {
      i.putExtra(AppConstants.MODAL_PAGE, true);
      i.putExtra(AppConstants.ROOT_MODAL, !a.isModal);
    }
    if (a.isModal) {
      a.startActivityForResult(i, AppConstants.MODAL_RESULT);
    } else {
      a.startActivity(i);
    }
  }

  private static JsonObject rawJson(Bundle b) {
    return new JsonParser().parse(b.getString("rawJson")).getAsJsonObject();
  }
}
