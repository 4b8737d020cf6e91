package com.elnoren.mobile.chat.ui;

/**
 * The red packet screen under the name the notice and forward editors start it by: it is
 * OpenRedPacketActivity, its fragment taking the extras ("attachs", mode) as arguments.
 */
public class LiveCallback extends OpenRedPacketActivity {
}
