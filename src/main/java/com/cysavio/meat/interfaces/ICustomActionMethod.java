/*
 * Hook that performs a custom action for a page activity using a Bundle of parameters.
 */
package com.cysavio.meat.interfaces;

import android.os.Bundle;

import com.cysavio.meat.pagetypes.BasePageActivity;

public interface ICustomActionMethod {
    public void performAction(BasePageActivity pageActivity, Bundle params);
}
