package com.elnoren.core.util;

/**
 * 类型转换
 */
public class ConvertUtil {

    /** 转换失败时返回0 */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
