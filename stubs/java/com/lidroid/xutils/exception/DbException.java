package com.lidroid.xutils.exception;

/**
 * Stand-in for the xUtils 2 exception (library not served): any failure of a DbUtils call.
 */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
