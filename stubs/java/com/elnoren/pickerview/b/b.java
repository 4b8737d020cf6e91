// Stand-in for the maker's picker library (not served): its dismiss listener, under the name the code uses.
package com.elnoren.pickerview.b;

public interface b {
    /** The picker closed; o is the picker. */
    void a(Object o);
}
