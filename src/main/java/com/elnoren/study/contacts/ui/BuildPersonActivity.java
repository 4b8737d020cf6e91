package com.elnoren.study.contacts.ui;

/**
 * Adding persons to a department; personChanged says whether a picker changed them.
 */
public class BuildPersonActivity {

    public static boolean personChanged;
}
