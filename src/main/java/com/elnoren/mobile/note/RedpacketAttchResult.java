package com.elnoren.mobile.note;

/**
 * The backend's answer to linking a red packet.
 */
public class RedpacketAttchResult {
}
