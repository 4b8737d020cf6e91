package com.elnoren.mobile.chat.bean;

/**
 * An expression picture picked in the input bar.
 */
public class ExpressionInfo {
}
