/*
 * Declares the permission name string used by this application package.
 */
package com.cmcc.healthcare.android.independences;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cmcc.healthcare.android.independences.permission.JPUSH_MESSAGE";
    }
}
