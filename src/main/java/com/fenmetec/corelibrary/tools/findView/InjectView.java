/*
 * Marks a field, kept at run time so it can be read by reflection, with an int value that defaults
 * to -1.
 */
package com.fenmetec.corelibrary.tools.findView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Describe 自动初始化的view框架
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {

    int value() default -1;
}
