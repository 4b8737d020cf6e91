package com.elnoren.core;

/**
 * 请求处理器的选择器，由HttpModule绑定
 */
public class RequestHandlerSelector {
}
