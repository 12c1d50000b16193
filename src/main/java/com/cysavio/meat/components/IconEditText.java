package com.cysavio.meat.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText the text field layouts inflate under the id textfield.
 */
public class IconEditText extends EditText {
    public IconEditText(Context context, AttributeSet attrs) {
        // The constructor taking an AttributeSet is the one layout inflation calls.
        super(context, attrs);
    }
}
