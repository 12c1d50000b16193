/*
 * Static helpers with no state beyond constants. They cover percentage and screen-density
 * conversion, and tolerant readers that pull strings, colors, request priorities and image URLs
 * out of Gson JSON. They also size memory caches and bitmaps, add a dollar sign to prices and pick
 * a card brand code from number patterns. The two nested classes hold platform calls that exist
 * only on newer API levels, and they are reached only after an SDK_INT check.
 */
package com.cysavio.meat.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class MeatUtils {
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
    /**
     * Upper bound on calculateMemoryCacheSize, 20 MB expressed in bytes.
     */
    private static final int MAX_MEM_CACHE_SIZE = 20 * 1024 * 1024; // 20mb

    public static int intPercent(float val, int max) {
        // Float division, then truncation toward zero: 1 of 3 gives 33 and 2 of 3 gives 66. A max
        // of zero divides to Infinity or NaN, which the int cast turns into Integer.MAX_VALUE,
        // Integer.MIN_VALUE or 0.
        return (int) ((val / max) * 100);
    }

    public static int intPercent(int val, int max) {
        return intPercent((float) val, max);
    }

    public static int dpToPx(int dp, Activity activity) {
        return dpToPx((float) dp, activity);
    }

    public static int pxToDp(int px, Activity activity) {
        return pxToDp((float) px, activity);
    }

    public static int dpToPx(float dp, Activity activity) {
        final float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        // Multiplies by the screen density and rounds to the nearest pixel: at density 1.5, 3 dp
        // is 4.5 px and becomes 5.
        return Math.round(dp * scale);
    }

    public static int pxToDp(float px, Activity activity) {
        final float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        // Inverse of dpToPx, but rounding means a round trip can drift: at density 1.5, 5 px is
        // 3.33 dp and becomes 3, which maps back to 5 px only by luck.
        return Math.round(px / scale);
    }

    /*
     * Helper method to grab JSON data as a String value
     */
    public static String getJsonAsString(JsonObject json, String key) {
        String val = null;
        if (json != null && key != null) {
            JsonElement je = json.get(key);
            // A missing key and an explicit JSON null both give null.
            if(je != null && !je.isJsonNull()) {
                if(je.isJsonPrimitive()) {
                    val = je.getAsString();
                } else {
                    // Objects and arrays come back as their JSON text, for example {"a":1},
                    // instead of throwing.
                    val = je.toString();
                }

                // An empty string is also turned into null, so callers have a single "no value"
                // case to test.
                if(val == null || val.length() <= 0)
                {
                    val = null;
                }
            }
        }

        return val;
    }

    /**
     * addIfPresent checks that a value for the given key is in the JSON object given, if it is, it adds the
     * value to the given bundle.
     *
     * @param key the key to look for and add to the bundle.
     * @param json the json to check if the key is present in too.
     * @param bundle the bundle to add to key: value to if the key is present.
     */
    public static void addIfPresent(String key, JsonObject json, Bundle bundle) {
        // json and bundle must be non-null. A key is copied only when getJsonAsString yields a
        // non-empty string, so an empty or null value leaves the bundle unchanged.
        if(json.has(key)) {
            String val = MeatUtils.getJsonAsString(json, key);
            if(val != null) {
                bundle.putString(key, val);
            }
        }
    }

    public static int colorFromARGB(JsonObject color){
        // Missing channels default to opaque black, so {"r":255} gives opaque red. Each channel
        // that is present must be numeric, or getAsInt throws.
        int a = 255;
        int r = 0;
        int g = 0;
        int b = 0;

        if (color.has("a")){
            a = color.get("a").getAsInt();
        }
        if (color.has("r")){
            r = color.get("r").getAsInt();
        }
        if (color.has("g")){
            g = color.get("g").getAsInt();
        }
        if (color.has("b")){
            b = color.get("b").getAsInt();
        }

        return Color.argb(a, r, g, b);

    }

    /**
	 * Returns the Volley request priority for the given JsonObject
	 *
	 * @param jo
	 * @return The volley request priority for the JsonObject if one can be found, otherwise null.
	 */
	public static Request.Priority priorityFromJson(JsonObject jo) {
		Request.Priority priority = null;

		String priorityVal = null;

		if (jo.has("priority")) {
			// The value must be a JSON primitive, or getAsString throws. Matching ignores case,
			// and any other text returns null, leaving the default to the caller.
			priorityVal = jo.get("priority").getAsString();

			if (priorityVal.equalsIgnoreCase("LOW")) {
				priority = Request.Priority.LOW;
			} else if (priorityVal.equalsIgnoreCase("NORMAL")) {
				priority = Request.Priority.NORMAL;
			} else if (priorityVal.equalsIgnoreCase("HIGH")) {
				priority = Request.Priority.HIGH;
			} else if (priorityVal.equalsIgnoreCase("IMMEDIATE")) {
				priority = Request.Priority.IMMEDIATE;
			}
		}

		return priority;
	}

	public static String urlFromJson(JsonElement elem) {
		if (elem.isJsonNull()) {
			return null;
		} else if(elem.isJsonPrimitive()) {
			return elem.getAsString();
		} else if(elem.isJsonObject()) {
			JsonObject obj = elem.getAsJsonObject();
			// For an object, the first key whose upper-cased name contains SOURCE, holds an array,
			// and yields a src is returned. Keys whose value is not an array are passed over.
			for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
				if (entry.getKey().toUpperCase().contains("SOURCE")) {
					if(entry.getValue().isJsonArray()) {
						JsonArray array = entry.getValue().getAsJsonArray();
						// With two entries the second one is used, and with one entry the first.
						// Arrays of any other size yield nothing from this key.
						if (array.size() == 2) {
							obj = array.get(1).getAsJsonObject();
							if(obj.has("src")) {
								return obj.get("src").getAsString();
							}
						} else if (array.size() == 1){
							obj = array.get(0).getAsJsonObject();
							if(obj.has("src")){
								return obj.get("src").getAsString();
							}
						}
					}
				}
			}
		}else if(elem.isJsonArray()){
			JsonArray array = elem.getAsJsonArray();
			// A bare array follows the same one-or-two-entry rule as the SOURCE arrays above. Its
			// chosen entry must be an object, or getAsJsonObject throws.
			if (array.size() == 2) {
				JsonObject obj = array.get(1).getAsJsonObject();
				if(obj.has("src")){
					return obj.get("src").getAsString();
				}
			} else if( array.size() == 1) {
				JsonObject obj = array.get(0).getAsJsonObject();
				if(obj.has("src")){
					return obj.get("src").getAsString();
				}
			}
		}

		return null;
	}

    public static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The large memory class is used only when the manifest asks for a large heap and the
        // platform provides getLargeMemoryClass.
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // The memory class is in megabytes, and the result is one seventh of it in bytes, capped
        // at MAX_MEM_CACHE_SIZE. 64 MB gives 9,586,980 bytes, while 192 MB would give 28,760,941
        // and is capped to 20,971,520.
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
        }
        // Target ~15% of the available heap.
        return Math.min(1024 * 1024 * memoryClass / 7, MAX_MEM_CACHE_SIZE);
    }

    public static int getBitmapBytes(Bitmap bitmap) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            result = BitmapHoneycombMR1.getByteCount(bitmap);
        } else {
            // Before getByteCount existed, bytes per row times the height gives the same
            // pixel-buffer size.
            result = bitmap.getRowBytes() * bitmap.getHeight();
        }
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }
        return result;
    }

    /**
     * Prefixes a plain numeric price string with a dollar sign.
     */
    public static String prependDollarSymbol(String arg) {
        // Only bare non-negative decimals get the prefix: "5", "5.5" and "5." become "$5", "$5.5"
        // and "$5.". Null, empty, "$5", ".5", "-5" and "1,000" come back unchanged.
        if(!TextUtils.isEmpty(arg) &&
                !arg.startsWith("$") &&
                arg.matches("\\d+(\\.\\d*)?")) {
            return String.format("$%s", arg);
        } else {
            return arg;
        }
    }

    public static String getCreditCardTypeFromNumber(String number){
        // Tests run in this order and the first match wins. Anything unmatched, including numbers
        // that contain spaces or dashes, falls back to "VC".
        if (MeatUtils.isVisaCreditCardNumber(number)) {
            return "VC";
        } else if (MeatUtils.isDiscoverCreditCardNumber(number)) {
            return "DC";
        } else if (MeatUtils.isAmexCreditCardNumber(number)) {
            return "AM";
        } else if (MeatUtils.isMasterCardCreditCardNumber(number)) {
            return "MC";
        } else {
            return "VC";
        }
    }

    public static boolean isVisaCreditCardNumber(String number) {
        // Visa here means 13 or 16 digits starting with 4.
        return number != null && number.matches("\\b(4[0-9]{12}(?:[0-9]{3})?)\\b");
    }

    public static boolean isDiscoverCreditCardNumber(String number) {
        // Discover here means 16 digits starting with 6011, 644 to 649, 654 to 659, or 622126 to
        // 622925. matches() demands a whole-string match, so the anchors on only some alternatives
        // do not change the result.
        return number != null && number.matches("^65[4-9][0-9]{13}|64[4-9][0-9]{13}|6011[0-9]{12}|(622(?:12[6-9]|1[3-9][0-9]|[2-8][0-9][0-9]|9[01][0-9]|92[0-5])[0-9]{10})$");
    }

    public static boolean isAmexCreditCardNumber(String number) {
        // Amex here means 15 digits starting with 34 or 37.
        return number != null && number.matches("^3[47][0-9]{13}$");
    }

    public static boolean isMasterCardCreditCardNumber(String number) {
        // Accepts 16 digits starting with 51 to 55. In getCreditCardTypeFromNumber it runs only
        // after the Visa, Discover and Amex tests have failed.
        return number != null && number.matches("^(?:4[0-9]{12}(?:[0-9]{3})?|5[1-5][0-9]{14})$");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class ActivityManagerHoneycomb {
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static class BitmapHoneycombMR1 {
        static int getByteCount(Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    }
}
