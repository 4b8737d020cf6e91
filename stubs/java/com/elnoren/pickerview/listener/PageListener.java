// Stand-in for the maker's picker library (not served): its page listener, under a plain name.
package com.elnoren.pickerview.listener;

public interface PageListener {
    void a(int pageType);

    void b(int pageType);

    void c(int pageType);
}
