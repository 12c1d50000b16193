package com.cysavio.toolkit.api;

/**
 * A callback that is handed one string result.
 */
public interface BBStringCallable {
    /**
     * In DefaultImageLoaderSingleton the result is the URL of the image just shown.
     */
    void call(String result);
}
