package com.fanzhou;

public class AppSettings {

    /**
     * The app's id at the wallet app's open platform.
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    /**
     * Whether users may create groups from the group list.
     */
    public static final boolean ENABLE_CREATE_GROUP = true;

    /**
     * 0 until the user confirmed the tip shown before saving to the course resources.
     */
    public static int saveTipState = 0;
}
