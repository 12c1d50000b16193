/*
 * Lets a listener handle a page action from its Bundle parameters, or an activity result for a
 * page activity, each reporting a boolean.
 */
package com.cysavio.meat.interfaces;

import android.content.Intent;
import android.os.Bundle;

import com.cysavio.meat.pagetypes.BasePageActivity;

public interface IBBPageActivityListener {
    public boolean processPageAction(BasePageActivity pageActivity, Bundle params);
    public boolean onActivityResult(BasePageActivity pageActivity, int requestCode, int resultCode, Intent data);
}
