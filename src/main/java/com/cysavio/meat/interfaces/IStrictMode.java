/*
 * Single hook for an implementer to turn strict mode on.
 */
package com.cysavio.meat.interfaces;

public interface IStrictMode {
    public void enableStrictMode();
}
