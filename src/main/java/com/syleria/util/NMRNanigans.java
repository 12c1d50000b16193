/*
 * Stores an install flag and an email in private preferences, and sends tracking events as one
 * HTTP GET each on a shared thread pool. Each event task gathers device details, a per-install
 * random hash and, for install or visit events, an attribution id from a content provider. It
 * appends these after the caller's parameters and encodes everything as a query string on a base
 * URL taken from string resources. The Future yields the opened request URL, or null when type or
 * name is blank or the request fails. Opening an install event also sets the installed flag.
 */
package com.syleria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syleria.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NMRNanigans {

    private static final String NANIGANS_PREFS = "com.syleria.NANIGANS";
    private static final String PREF_KEY_EMAIL = "com.syleria.nanigans.PREF_KEY_EMAIL";
    private static final String PREF_KEY_INSTALLED = "com.syleria.nanigans.PREF_KEY_INSTALLED";

    /**
     * Shared by every event; a cached pool starts a new thread when none is idle, so concurrent
     * events run in parallel with no guaranteed order.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    public static void setEmail(Context ctx, String email) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(NANIGANS_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_EMAIL, email);
        editor.apply();
    }

    public static String getEmail(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(NANIGANS_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_EMAIL, "");
    }

    public static void setInstalled(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(NANIGANS_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_KEY_INSTALLED, true);
        editor.apply();
    }

    /**
     * False until setInstalled has run once.
     */
    public static Boolean getInstalled(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(NANIGANS_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_KEY_INSTALLED, false);
    }

    /**
     * Wraps the single value as a parameter named "value" and delegates to the static overload.
     */
    public Future<String> trackNanigansEvent(Context ctx, String type, String name, String value) {
        List<NanigansEventParameter> values = new ArrayList<NanigansEventParameter>(1);
        values.add(new NanigansEventParameter("value", value));
        return trackNanigansEvent(ctx, type, name, values);
    }

    /**
     * Returns at once, and all work runs on the pool, including the checks on type and name, so an
     * invalid call still gives a Future whose value is null. The task reads eventParameters later,
     * so changes made to that list before the task runs are sent.
     */
    public static Future<String> trackNanigansEvent(Context ctx, String type, String name,
        List<NanigansEventParameter> eventParameters) {

        class RequestCallable implements Callable<String> {


            private final Context context;

            RequestCallable(Context ctx) {
                context = ctx;
            }

            @Override
            public String call() throws Exception {
                double clientVersion = 1.0;

                // FB Details
                String fb_app_id = context.getString(R.string.fb_app_id);
                String attribution = null;

                // Get ANDROID_ID
                String android_id = null;
                try {
                    // On failure android_id stays null, and nan_aid is left out of the request.
                    android_id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Get Device IMEI
                String device_id = null;
                try {
                    // The device id is read only when READ_PHONE_STATE is granted; otherwise
                    // nan_did is left out.
                    if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        device_id = telephonyManager.getDeviceId();
                    }
                } catch (Exception e) {
                    // ignored, the device id is optional
                }

                // Get Device TimeZone
                String timezone = null;
                try {
                    timezone = Calendar.getInstance().getTimeZone()
                            .getDisplayName(false, TimeZone.SHORT);
                } catch (Exception e) {
                    // ignored, the time zone is optional
                }


                // Get Client Hash
                SharedPreferences settings = context.getSharedPreferences("nanTrackingPrefs",
                        Context.MODE_PRIVATE);
                // The hash is made once: 32 hex digits from a UUID without dashes, kept in its own
                // preferences file and sent as nan_hash on every later event. It is created before
                // the type and name checks, so a rejected first event still creates it.
                String hash = settings.getString("nan_hash", null);
                if (null == hash) {
                    hash = UUID.randomUUID().toString().replaceAll("-", "");
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("nan_hash", hash);
                    editor.apply();
                }

                // A blank type or name ends the task with null, the same value a failed request
                // gives.
                if (null == type || type.trim().length() == 0) {
                    Log.e("NANIGANS", "TRACK EVENT ERROR: type required");
                    return null;
                }

                if (null == name || name.trim().length() == 0) {
                    Log.e("NANIGANS", "TRACK EVENT ERROR: name required");
                    return null;
                }

                // If Type is Install or Visit, look up the Facebook attribution id.
                if (type.equalsIgnoreCase("install") || type.equalsIgnoreCase("visit")) {
                    // The type match above ignores case, so "Install" or "VISIT" also triggers
                    // this lookup.
                    try {
                        Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
                        String columnName = "aid";
                        String[] projection = {columnName};
                        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
                        // A null cursor or an empty result leaves attribution null, and fb_attr_id
                        // is then left out; an empty string read here is still sent, because only
                        // null is checked before adding.
                        if (cursor == null || !cursor.moveToFirst()) {
                            Log.e("NANIGANS", "TRACK EVENT ERROR: attribution id could not be found?!");
                        } else {
                            attribution = cursor.getString(cursor.getColumnIndex(columnName));
                            if (null == attribution || attribution.trim().length() == 0) {
                                Log.e("NANIGANS", "TRACK EVENT : attribution is null/empty?!");
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e("NANIGANS", "Error getting FB attribution id!");
                        e.printStackTrace();
                    }
                }

                // Collect all parameters
                boolean hasUniq = false;
                List<NanigansEventParameter> parameters = new ArrayList<NanigansEventParameter>();

                if (null != eventParameters) {
                    for (NanigansEventParameter currParam : eventParameters) {
                        // Caller parameters go first, in their order; entries that are null or
                        // have a null name or value list are dropped.
                        if (currParam != null && currParam.name != null && currParam.values != null) {
                            parameters.add(currParam);
                            // Check for dup Unique
                            if (!hasUniq) {
                                // Once any parameter is named "unique", the flag stays true and
                                // the random one is skipped; otherwise each event gets a fresh
                                // 32-hex-digit unique value.
                                hasUniq = currParam.name.equals("unique");
                            }
                        }
                    }
                }

                // Add default event parameters
                if (!hasUniq) {
                    parameters.add(new NanigansEventParameter("unique", UUID.randomUUID().toString()
                            .replaceAll("-", "")));
                }

                if (null != android_id) {
                    parameters.add(new NanigansEventParameter("nan_aid", android_id));
                }

                if (null != device_id) {
                    parameters.add(new NanigansEventParameter("nan_did", device_id));
                }

                if (null != timezone) {
                    parameters.add(new NanigansEventParameter("nan_tz", timezone));
                }

                // Defaults follow in a fixed order: unique, nan_aid, nan_did, nan_tz, nan_os (the
                // SDK level as text, such as "19"), nan_dt, type, fb_app_id, fb_attr_id, name,
                // nan_hash, avers. The optional ones appear only when found.
                parameters.add(new NanigansEventParameter("nan_os", Integer.toString(Build.VERSION.SDK_INT)));
                parameters.add(new NanigansEventParameter("nan_dt", "and"));
                parameters.add(new NanigansEventParameter("type", type));
                parameters.add(new NanigansEventParameter("fb_app_id", fb_app_id));

                if (null != attribution) {
                    parameters.add(new NanigansEventParameter("fb_attr_id", attribution));
                }

                parameters.add(new NanigansEventParameter("name", name));
                parameters.add(new NanigansEventParameter("nan_hash", hash));
                parameters.add(new NanigansEventParameter("avers", Double.toString(clientVersion)));

                InputStream in = null;
                ByteArrayOutputStream out = null;
                String request = null;

                try {
                    StringBuilder sb = null;

                    for (NanigansEventParameter currParam : parameters) {

                        if (currParam == null || currParam.name == null || currParam.values == null) {
                            continue;
                        }

                        // The first parameter starts the URL with the base plus "/mobile.php?",
                        // and each later one is joined with "&"; because defaults are always
                        // added, sb is never null at the toString below.
                        if (null == sb) {
                            sb = new StringBuilder(context.getString(R.string.nanigans_base_url) + "/mobile.php?");
                        } else {
                            sb.append("&");
                        }

                        // A one-value parameter is sent as name=value. Values are URL-encoded as
                        // form data, so "a b" becomes "a+b", but names are not encoded.
                        if (currParam.values.size() == 1) {
                            sb.append(currParam.name).append("=");
                            sb.append(URLEncoder.encode(currParam.values.get(0), "UTF-8"));
                            continue;
                        }

                        // Several values become indexed keys: the name "items" with ["a", "c"]
                        // gives items[0]=a&items[1]=c.
                        for (int i = 0; i < currParam.values.size(); i++) {
                            if (i != 0) {
                                sb.append("&");
                            }

                            sb.append(currParam.name).append("[").append(i).append("]=");
                            sb.append(URLEncoder.encode(currParam.values.get(i), "UTF-8"));
                        }
                    }

                    // openStream on the next line sends the GET; the body is read into out and not
                    // used, and the task's result is the request URL itself.
                    request = sb.toString();
                    in = new URL(request).openStream();
                    // Only the exact lowercase "install" sets the flag, and only after the
                    // connection has opened; unlike the attribution check, case matters here.
                    if ("install".equals(type)) {
                        setInstalled(context);
                    }
                    out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    while (in.read(buf) != -1) {
                        out.write(buf);
                    }
                } catch (Exception e) {
                    // Any failure while building, opening or reading clears request, so the Future
                    // yields null.
                    request = null;
                    e.printStackTrace();
                } finally {
                    // Both streams are closed with errors from close ignored, so a close failure
                    // cannot change the result.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e2) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e2) {
                        }
                    }
                }

                return request;
            }
        }

        return executorService.submit(new RequestCallable(ctx));
    }

    /**
     * One query parameter with one or more values; the enclosing class reads the private fields
     * directly when filtering and serializing.
     */
    public static class NanigansEventParameter {
        private final String name;
        private final List<String> values;

        /**
         * Keeps the caller's list itself, not a copy.
         */
        public NanigansEventParameter(String name, List<String> values) {
            this.name = name;
            this.values = values;
        }

        /**
         * Wraps one value in a one-element list, which is serialized as name=value with no index.
         */
        public NanigansEventParameter(String name, String value) {
            this.name = name;

            List<String> values = new ArrayList<String>(1);
            values.add(value);

            this.values = values;
        }
    }
}
