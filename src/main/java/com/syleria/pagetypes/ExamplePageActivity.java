/*
 * Page type that adds nothing to BasePageActivity; onCreate only defers to its superclass.
 */
package com.syleria.pagetypes;

import android.os.Bundle;

import com.cysavio.meat.pagetypes.BasePageActivity;

public class ExamplePageActivity extends BasePageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
