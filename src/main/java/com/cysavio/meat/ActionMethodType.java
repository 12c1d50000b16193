/*
 * Maps the "method" string of a JSON action onto a fixed set of action kinds, and reads a kind
 * back from a Bundle. Each constant carries a tag string, and a static map built once from all the
 * constants turns a tag back into its constant. fromJson falls back to UNKNOWN for every bad
 * input, while getFromBundle returns null when the key is missing.
 */
package com.cysavio.meat;

import android.os.Bundle;

import com.cysavio.toolkit.util.BasicUtil;
import com.google.gson.JsonObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ActionMethodType {
  PUSH("push"),
  RELOAD("reload"),
  POP("pop"),
  POP_ROOT("pop-root"),
  TAB("tab"),
  MODAL("modal"),
  WEBVIEW("webview"),
  DISMISS("dismiss"),
  CUSTOM("custom"),
  PAGE("page"),
  SECTION("section"),
  WIDGET("widget"),
  ANCHOR("anchor"),
  TAB_SHOW("tab-show"),
  BADGE_UPDATE("badge-update"),
  BADGE_ADD("badge-add"),
  BADGE_SUBTRACT("badge-subtract"),
  HIDE("hide"),
  SHOW("show"),
  SET_ITEMS("setItems"),
  TOGGLE_LEFT("toggle-left"),
  TOGGLE_RIGHT("toggle-right"),
  OPEN("open"),
  PAYPAL("paypal"),
  GOOGLE_WALLET("google"),
  CARD_IO("cardio"),
  SUBMIT("submit"),
  COPY("copy"),
  PAGE_VIEW("pageview"),
  EVENT("event"),
  TRANSACTION("transaction"),
  ENGAGEMENT("engagement"),
  UNKNOWN("com.bbmeat.framework.unkowntype")
  ;

  private final String tag;

  ActionMethodType(String tag) {
    this.tag = tag;
  }

  /**
   * Built in the static block, after every constant exists; all tags are distinct, so no entry
   * overwrites another.
   */
  private static final Map<String, ActionMethodType> lookupTag = new HashMap<String, ActionMethodType>();
  static {
    for (ActionMethodType e : EnumSet.allOf(ActionMethodType.class)) {
      lookupTag.put(e.tag, e);
    }
  }

  /**
   * Never returns null: a missing "method" field, an empty value or a tag with no match all give
   * UNKNOWN.
   */
  public static ActionMethodType fromJson(JsonObject o) {
    ActionMethodType enumInstance = null;
    String method = null;
    if (!o.has("method")) {
      enumInstance = UNKNOWN;
    }
    else if (BasicUtil.empty(method = o.get("method").getAsString())) {
      enumInstance = UNKNOWN;
    }
    else if (null == (enumInstance = ActionMethodType.getFromLabel(method))) {
      enumInstance = UNKNOWN;
    }

    return enumInstance;
  }

  /**
   * Returns null rather than UNKNOWN when the Bundle lacks the key; reading it back works because
   * enum constants are Serializable.
   */
  public static ActionMethodType getFromBundle(Bundle b) {
    if (!b.containsKey(AppConstants.ACTION_METHOD_TYPE)) {
      return null;
    }

    return (ActionMethodType) b.getSerializable(AppConstants.ACTION_METHOD_TYPE);
  }

  /**
   * Exact, case-sensitive match, so "setitems" finds nothing while "setItems" gives SET_ITEMS; any
   * miss gives null.
   */
  public static ActionMethodType getFromLabel(String s) {
    return lookupTag.get(s);
  }

}
