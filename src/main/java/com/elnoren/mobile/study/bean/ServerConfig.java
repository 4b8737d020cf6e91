package com.elnoren.mobile.study.bean;

/**
 * The service's settings for the app.
 */
public class ServerConfig {
}
