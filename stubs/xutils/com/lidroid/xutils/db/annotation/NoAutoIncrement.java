/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): a key that the caller sets (an int/long key without it is auto-incremented).
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
