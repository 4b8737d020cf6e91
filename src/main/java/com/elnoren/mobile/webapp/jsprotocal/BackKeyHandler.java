package com.elnoren.mobile.webapp.jsprotocal;

/**
 * A page that takes the back key for itself.
 */
public interface BackKeyHandler {

    /**
     * @return true when the key was handled.
     */
    boolean onBackKey();
}
