/*
 * A checked exception that carries only a cause, with no message of its own.
 */
package com.selnevio.core.xutils.ex;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
