package com.cmcc.healthcare.android.independence.app.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because PersistenceHelper.getTableName reads this annotation
 * through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    String value(); // name of table associated with the annotated class/entity
}
