/*
 * Plain stand-in for the flow layout manager library, which is not served here.
 */
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT, RIGHT
}
