package com.elnoren.mobile.study.account;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Links in the app's own scheme; "cxstudy://login?..." signs in with a third party.
 */
public class DeepLinkChecker {

    private static final String STUDY_SCHEME = "cxstudy";

    public static boolean isDeepLink(Uri uri) {
        return uri != null && STUDY_SCHEME.equals(uri.getScheme());
    }

    public static boolean isThirdPartyLoginUri(Uri uri) {
        return isDeepLink(uri) && "login".equals(uri.getHost());
    }

    /**
     * @return the link's query parameters, or null when it is no third-party login link or has
     * none.
     */
    public static Map<String, String> parseLoginParams(Uri uri) {
        if (!isThirdPartyLoginUri(uri) || uri.getQueryParameterNames().isEmpty()) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
