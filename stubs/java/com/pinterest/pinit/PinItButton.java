// Stand-in for the Pinterest PinItButton: a button that shares its url, image url and description through ACTION_SEND.
package com.pinterest.pinit;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class PinItButton extends Button {
    private static String partnerId;
    private String description;
    private String imageUrl;
    private String url;

    public PinItButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Pin it");
        }
    }

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setImageUrl(String image) {
        imageUrl = image;
    }

    public void setUrl(String link) {
        url = link;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url)
                .putExtra(Intent.EXTRA_SUBJECT, description)
                .putExtra("com.pinterest.EXTRA_IMAGE", imageUrl)
                .putExtra("com.pinterest.EXTRA_PARTNER_ID", partnerId);
        getContext().startActivity(intent);
        return true;
    }
}
