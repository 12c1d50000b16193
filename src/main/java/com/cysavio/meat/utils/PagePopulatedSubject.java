package com.cysavio.meat.utils;

/**
 * An internal interface used to register for notifications when the page is fully
 * populated including PageData loading. Actions and href/onclick handlers should
 * be prepared for execution by adding a pagePopulatedObserver which processes
 * the preparation after the page is fully populated
 *
 */
public interface PagePopulatedSubject {
    /**
     * Registers an observer of the subject.  The obsever will be called
     * when the subject calls {@link #notifyObservers()}
     *
     * @param observer the observer that will be registered
     */
    void registerObserver(PagePopulatedObserver observer);

    /**
     * Unregisters an observer of the subject if it is in the list.  If
     * observer is not in the list of registered observers, the method
     * does nothing.
     *
     * @param observer the observer that will be unregistered
     */
    void detachObserver(PagePopulatedObserver observer);

    /**
     * Calls the {@link PagePopulatedObserver#notifyPagePopulated()}
     * method on all registered observers.
     */
    void notifyObservers();
}
