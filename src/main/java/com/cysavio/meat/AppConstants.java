/*
 * Shared constants for the rest of the program: string keys for Bundle and intent extras and
 * preference files, numeric limits, a date format, a content type and activity request codes. The
 * string keys only need to differ from one another, since code such as
 * ActionMethodType.getFromBundle stores and reads values under the same constant. The request
 * codes let activity results from scanning and from modal pages be told apart.
 */
package com.cysavio.meat;

public class AppConstants {
  /**
   * Keys are compared as whole strings, so two constants whose texts are equal would read and
   * overwrite each other's Bundle entries.
   */
  public static final String PAGE_JSON = "com.cysavio.meat.PAGE_JSON";
  public static final String RESULT_CODE = "com.cysavio.meat.RESULT_CODE";
  public static final String RESULT_CONTENT = "com.cysavio.meat.HTTP_RESULT";
  public static final String REQUEST_TYPE = "com.cysavio.meat.REQUEST_TYPE";
  public static final String SELECTED_TAB = "com.cysavio.meat.SELECTED_TAB";
  public static final String ACTION_TYPE = "com.cysavio.meat.ACTION_TYPE";
  public static final String ACTION_OPTS = "com.cysavio.meat.ACTION_OPTIONS";
  public static final String FORM_ID = "com.brandinbrand.meat.FORM_ID";
  public static final String FORM_VARIATION = "com.brandinbrand.meat.FORM_VARIATION";
  public static final String MODAL_DISMISS = "com.brandinbrand.meat.MODAL_DISMISS";
  public static final String MODAL_PAGE = "com.brandinbrand.meat.MODAL_PAGE";
  public static final String ROOT_PAGE = "com.brandinbrand.meat.ROOT_PAGE";
  public static final String ROOT_MODAL = "com.brandinbrand.meat.ROOT_MODAL";
  public static final String REQUEST_HEADERS = "com.cysavio.meat.REQUEST_HEADERS";
  public static final String BASE_URL_KEY = "com.cysavio.meat.BASE_URL_KEY";
  /**
   * Stores and reads the ActionMethodType enum constant as a Serializable value.
   */
  public static final String ACTION_METHOD_TYPE = "com.cysavio.meat.ACTION_METHOD_TYPE";
  public static final String SESSION_COLORS = "com.cysavio.meat.SESSION_COLORS";
  public static final String SESSION_NAVBAR = "com.cysavio.meat.SESSION_NAVBAR";
  public static final String SESSION_LEFTMENU = "com.cysavio.meat.SESSION_LEFTMENU";
  public static final String SESSION_RIGHTMENU = "com.cysavio.meat.SESSION_RIGHTMENU";
  public static final String SESSION_CURRENTSEARCH = "com.cysavio.meat.SESSION_CURRENTSEARCH";
  public static final String SESSION_TABBAR = "com.cysavio.meat.SESSION_TABBAR";
  public static final String PAGE_HTML = "com.cysavio.meat.PAGE_HTML";
  public static final String PAGE_TITLE = "com.cysavio.meat.PAGE_TITLE";
  public static final String PAGE_IN_SESSION = "com.brandinbrand.meat.PAGE_IN_SESSION";
  public static final String COOKIE_PREF = "com.cysavio.meat.cookiepref";
  public static final String APP_PREFS = "com.cysavio.meat.Preferences";
  public static final String PAGE_URL = "com.cysavio.meat.PAGE_URL";
  public static final String PAGE_TYPE = "com.cysavio.meat.PAGE_TYPE";
  public static final String SERVER_REQUEST_ATTEMPT = "com.cysavio.meat.SERVER_REQUEST_ATTEMPT";
  public static final String GLOBAL_FORMS = "com.brandinbrand.meat.GLOBAL_FORMS";
  public static final String CONTENT_TYPE = "com.cysavio.meat.CONTENT_TYPE";
  public static final String EXTRA_RESULT_RECEIVER = "com.cysavio.meat.EXTRA_RESULT_RECEIVER";
  public static final String EXTRA_PARAMS = "com.cysavio.meat.EXTRA_PARAMS";
  public static final String EXTRA_HTTP_VERB = "com.cysavio.meat.EXTRA_HTTP_VERB";
  public static final String FROM_EXTERNAL = "com.cysavio.meat.FROM_EXTERNAL";
  public static final String PAGE_EXTRAS = "com.cysavio.meat.PAGE_EXTRAS";
  public static final String CARD_IO_APP_TOKEN = "YOUR_CARD_IO_APP_TOKEN";

  /**
   * Given in megabytes, so a cache sized in bytes needs 10 * 1024 * 1024 = 10485760.
   */
  public static final int DEFAULT_HTTP_CACHE_MB = 10;
  /**
   * An upper bound on attempts at one request; the attempt count itself travels under
   * SERVER_REQUEST_ATTEMPT.
   */
  public static final int MAX_REQUEST_ATTEMPTS = 5;
  /**
   * Floats, so scaling math with them stays in floating point rather than integer division.
   */
  public static final float IOS_MAX_WIDTH = 320;
  public static final float IOS_MAX_HEIGHT = 455;

  /**
   * The quoted 'T' and 'Z' are literal characters, not pattern letters, so the formatter adds no
   * zone offset; the time zone comes from the formatter's own setting.
   */
  public static final String BBF_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  /**
   * Pairs with CONTENT_TYPE, which names the key while this is the value.
   */
  public static final String BBF_CONTENT_TYPE = "application/json";

  // Activity request result codes
  public static final int SCAN_RESULT = 9001;
  /**
   * Must differ from SCAN_RESULT, or a result handler could not tell a scan result from a modal
   * result.
   */
  public static final int MODAL_RESULT = 9002;
}
