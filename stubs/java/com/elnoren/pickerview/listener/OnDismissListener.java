// Stand-in for the maker's picker library (not served): its dismiss listener, under the library's own name.
package com.elnoren.pickerview.listener;

public interface OnDismissListener {
    /** The picker closed; o is the picker. */
    void onDismiss(Object o);
}
