/*
 * Marker annotation for fields, kept at run time so reflection can see it; it has no elements, so
 * its presence is the only signal.
 */
package com.cmcc.healthcare.android.independence.app.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
}
