// Stand-in for the maker's picker library (not served): its page listener, under the name the code uses.
package com.elnoren.pickerview.e.c;

public interface a_2 {
    void a(int pageType);

    void b(int pageType);

    void c(int pageType);
}
