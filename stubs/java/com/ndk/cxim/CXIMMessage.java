/*
 * Plain stand-in for the chat-room IM SDK (native, not served): its message type, which the
 * app's code only passes along.
 */
package com.ndk.cxim;

public class CXIMMessage {
}
