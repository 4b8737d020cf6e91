package com.selnevio.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Checks on values of any kind.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Null, an empty text, collection or map.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        return o instanceof Map && ((Map<?, ?>) o).isEmpty();
    }

    /**
     * The app's version name, empty when it is not known.
     */
    public static String getAppVersion(android.content.Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
