package com.cysavio.meat;

import android.app.Activity;

/**
 * Action performed for a tab. Implementations are registered to the HandlerRegistry by calling:
 *      HandlerRegistry.registerTabAction([[Action Key]], [[ITabAction Class]]);
 */
public interface ITabAction {
    /**
     * Receives the activity hosting the tab; one shared instance serves every call for its key.
     */
    void handleAction(Activity tabActivity);
}
