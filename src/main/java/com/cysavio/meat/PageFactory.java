/*
 * Builds explicit intents that open a page activity. Each public factory maps a page type string
 * to an activity class through HandlerRegistry. The intent then gets one of three payloads: the
 * JSON page body, a flag to reuse the page already held in memory, or a URL for the page to
 * request.
 */
package com.cysavio.meat;

import android.app.Activity;
import android.content.Intent;

public class PageFactory {

    public static Intent createPageIntent(Activity activity, String page_type, String page_json) {
        return prepareIntent(activity, page_json, HandlerRegistry.getPageType(page_type));
    }

    public static Intent createPageInSessionIntent(Activity activity, String page_type) {
        return preparePageInSessionIntent(activity, HandlerRegistry.getPageType(page_type));
    }

    public static Intent createRequestPageIntent(Activity activity, String page_type, String url) {
        return prepareRequestIntent(activity, url, HandlerRegistry.getPageType(page_type));
    }

    /**
     * Puts the content under the HTTP_RESULT key, which the page activity reads as its already
     * fetched body.
     */
    public static Intent prepareIntent(Activity from_activity, String content, Class activity_class) {
        Intent intent = new Intent(from_activity, activity_class);
        intent.putExtra("com.cysavio.meat.HTTP_RESULT", content);
        return intent;
    }

    public static Intent preparePageInSessionIntent(Activity from_activity, Class activity_class) {
        Intent intent = new Intent(from_activity, activity_class);
        intent.putExtra("com.brandinbrand.meat.PAGE_IN_SESSION", true); // use whatever was in memory as last page pushed
        return intent;
    }

    /**
     * Sends only the URL, so the content is fetched after the page opens rather than before.
     */
    public static Intent prepareRequestIntent(Activity from_activity, String url, Class activity_class) {
        Intent intent = new Intent(from_activity, activity_class);
        intent.putExtra("com.cysavio.meat.PAGE_URL", url);
        return intent;
    }
}
