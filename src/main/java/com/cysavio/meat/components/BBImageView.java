package com.cysavio.meat.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonElement;

/**
 * ImageView that loads its image asynchronously, from image JSON or a URL, through the session's
 * image loader at a given request priority.
 */
public class BBImageView extends ImageView {
    /**
     * Starts LOW. After that it is the priority of the latest load, which the JSON overload
     * reuses.
     */
    private Request.Priority mPriority = Request.Priority.LOW;
    private int mErrorImageId;
    private ImageLoader.ImageContainer mImageContainer;

    public BBImageView(Context context) {
        super(context);
    }

    public BBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Image shown when a load fails; 0 keeps the current image.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setUrl(JsonElement json) {
        setUrl(json, mPriority);
    }

    /**
     * A null element or one without an image source loads nothing. Relative sources are appended
     * to the app base URL, as in StandardWidgetsHandler.processImageURL.
     */
    public void setUrl(JsonElement json, Request.Priority priority) {
        // A null element is skipped here, before the URL is read.
        String src = json == null ? null : MeatUtils.urlFromJson(json);
        if (src != null) {
            // Anything starting with "http", https included, is used as is. Example: "/img/a.png"
            // becomes the base URL followed by "/img/a.png".
            setUrl(src.startsWith("http") ? src : getContext().getString(R.string.bbmeat_app_base_url) + src, priority);
        }
    }

    /**
     * Must be called on the main thread. A load still running for an earlier URL is cancelled.
     */
    public void setUrl(final String url, Request.Priority priority) {
        mPriority = priority;
        // Cancelled so a late response for the earlier URL cannot replace the new image.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        // The listener may be called before get returns, when the image is already cached.
        mImageContainer = AppSession.getInstance(getContext()).mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // An immediate call without a bitmap only means the load has started.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                BBLog.e("Failed to load image " + url);
                // Zero means no error image, so the current image stays.
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }
        }, priority);
    }
}
