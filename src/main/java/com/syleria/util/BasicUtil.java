/*
 * Static helpers for price parsing and formatting, HTML-to-text conversion, dimming a view to show
 * it disabled, email validation, and storing a Twitter access token and secret. The five
 * credential methods share one private SharedPreferences file and two keys. Clearing writes empty
 * strings instead of removing the keys, and every reader defaults to empty, so a cleared account
 * and a never-set account look the same.
 */
package com.syleria.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicUtil {
	
	// twitter account settings
	private static final String NMR_TWITTER_PREFS = "NmrTwitterPrefs";
	/**
	 * Keys for the token and secret inside the NMR_TWITTER_PREFS file; the store, clear and read
	 * methods must all use these same two keys.
	 */
	private static final String NMR_TWITTER_ACCESS_TOKEN = "NmrTwitterAccessToken";
	private static final String NMR_TWITTER_ACCESS_SECRET = "NmrTwitterAccessSecret";

	/**
	 * Returns the whole-number percent saved, or -1 when either price is empty, both strings are
	 * equal, either has no digit, or the list price rounds to zero. For "$20.00" and "$15.00":
	 * (20 - 15) * 100 / 20 = 25.
	 */
	public static int getSavedPercentage(String listPrice, String salePrice) {
		if (TextUtils.isEmpty(listPrice) || TextUtils.isEmpty(salePrice)
				|| listPrice.equals(salePrice)
				|| !listPrice.matches(".*\\d.*")
				|| !salePrice.matches(".*\\d.*")) {
			return -1;
		} else {
			// Takes the first numeric run of each string, so any currency symbol or leading text
			// is skipped; thousands separators are dropped before parsing, so "1,299.00" is 1299.
			Pattern pattern = Pattern.compile("\\d[\\d,]*\\.?\\d*");
			Matcher listMatcher = pattern.matcher(listPrice);
			Matcher saleMatcher = pattern.matcher(salePrice);
			if (listMatcher.find() && saleMatcher.find()) {
				int listPriceRounded = Math.round(Float.parseFloat(listMatcher
						.group().replace(",", "")));
				int salePriceRounded = Math.round(Float.parseFloat(saleMatcher
						.group().replace(",", "")));
				if (listPriceRounded == 0) {
					return -1;
				}
				// Prices are rounded before this step, and integer division then truncates toward
				// zero. For example, 19.99 and 14.49 become 20 and 14, giving 30, and "$3.00"
				// against "$2.00" gives 100 / 3 = 33. A sale above the list price gives a negative
				// result: 10 and 12 give -20.
				return ((listPriceRounded - salePriceRounded) * 100)
						/ listPriceRounded;
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * The one-argument Html.fromHtml is deprecated on newer APIs, hence the suppression; toString
	 * drops markup and spans and keeps the text with entities decoded.
	 */
	@SuppressWarnings("deprecation")
	public static String convertFromHtmlToReadableText(String textWithHtml) {
		return Html.fromHtml(textWithHtml).toString();
	}
	
	/**
	 * Null and empty input come back unchanged; "5.00" becomes "$5.00", while "$5.00" is left as
	 * is.
	 */
	public static String prependDollar(String price) {
		if (TextUtils.isEmpty(price) || price.startsWith("$")) {
			return price;
		} else {
			return "$" + price;
		}
	}
	
	public static void storeUserTwitterAccountCredentials(Context context, String token, String secret) {
		SharedPreferences preferences = context.getSharedPreferences(NMR_TWITTER_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(NMR_TWITTER_ACCESS_TOKEN, token);
		editor.putString(NMR_TWITTER_ACCESS_SECRET, secret);
		// commit writes synchronously on the calling thread, so the values are on disk when this
		// returns.
		editor.commit();
	}
	
	public static void clearUserTwitterAccountCredentials(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NMR_TWITTER_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(NMR_TWITTER_ACCESS_TOKEN, "");
		editor.putString(NMR_TWITTER_ACCESS_SECRET, "");
		editor.commit();
	}
	
	public static boolean hasTwitterAccountCredentials(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NMR_TWITTER_PREFS, Context.MODE_PRIVATE);
		// Both values must be non-empty; a token without a secret counts as no credentials.
		return !preferences.getString(NMR_TWITTER_ACCESS_TOKEN, "").equals("")
				&& !preferences.getString(NMR_TWITTER_ACCESS_SECRET, "").equals("");
	}
	
	public static String getTwitterUserToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NMR_TWITTER_PREFS, Context.MODE_PRIVATE);
		return preferences.getString(NMR_TWITTER_ACCESS_TOKEN, "");
	}
	
	public static String getTwitterUserSecret(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(NMR_TWITTER_PREFS, Context.MODE_PRIVATE);
		return preferences.getString(NMR_TWITTER_ACCESS_SECRET, "");
	}
	
    /**
     * NewApi lint is suppressed because View.setAlpha, an API 11 call, is reached only behind the
     * version check below.
     */
    @SuppressLint("NewApi")
	public static void setViewAppearance(boolean enabled, View view) {
    	float alphaFloat = enabled ? 1.0f : 0.4f;
    	int alphaInt = enabled ? 255 : 120;
        // Before Honeycomb, only the background drawable is dimmed, to 120 of 255, so the view's
        // content stays fully opaque; later versions dim the whole view to 0.4.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            Drawable viewBackground = view.getBackground();
            viewBackground.setAlpha(alphaInt);
        } else {
            view.setAlpha(alphaFloat);
        }
    }
    
    /**
     * A null email makes the matcher throw NullPointerException, which is caught, so the method
     * returns false.
     */
    public static boolean isEmailValid(String email) {
		boolean isValid = false;
		try {
			isValid = Patterns.EMAIL_ADDRESS.matcher(email)
					.matches();
		} catch (NullPointerException e) {
			isValid = false;
		}
		return isValid;
	}

}
