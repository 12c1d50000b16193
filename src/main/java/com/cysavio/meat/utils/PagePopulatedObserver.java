package com.cysavio.meat.utils;

/**
 * An internal interface used to register for notifications when the page is fully
 * populated including PageData loading. Actions and href/onclick handlers should
 * be prepared for execution by adding a pagePopulatedObserver which processes
 * the preparation after the page is fully populated
 *
 */
public interface PagePopulatedObserver {
    /**
     * This method is called when the page layout and pagedata are fully loaded.
     */
    void notifyPagePopulated();
}
