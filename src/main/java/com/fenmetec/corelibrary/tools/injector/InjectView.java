package com.fenmetec.corelibrary.tools.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在Activity中使用
 * 按钮的初始化，减少String类型的找View的错误
 * 当前您需要实现的接口
 * Target 可以设置注解类型
 *  ElementType.TYPE 接口、类、枚举、注释
 *  ElementType.FIELD 字段、枚举的常量
 *  ElementType.METHOD 方法
 *  ElementType.PARAMETER 方法参数
 *  ElementType.CONSTRUCTOR 构造函数
 *  ElementType.LOCAL_VARIABLE 局部变量
 *  ElementType.PACKAGE
 *   相关逻辑已经在 自定义的{@link Injector} 中 进行了处理
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
    // The default -1 is not a valid view id, so a field without a value fails injection.
    int value() default -1;
}
