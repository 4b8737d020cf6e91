/*
 * Lets a page register the handler that gets the back key.
 */
package com.elnoren.mobile.webapp.jsprotocal;

public interface BackKeyHandlerHost {

    void setBackKeyHandler(BackKeyHandler impl);
}
