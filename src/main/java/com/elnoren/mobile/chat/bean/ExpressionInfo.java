package com.elnoren.mobile.chat.bean;

/**
 * An expression picked in the input bar's panel.
 */
public class ExpressionInfo {
}
