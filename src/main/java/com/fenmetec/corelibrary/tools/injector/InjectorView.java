/*
 * Fills @InjectView fields declared on the runtime class of a View, usually a custom view
 * subclass, by looking up each id among that view's own descendants and assigning the match to the
 * view's field. It must run after the view's children are inflated or added. A missing child or a
 * type mismatch stops injection with an exception.
 */
package com.fenmetec.corelibrary.tools.injector;

import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class InjectorView {
    private final View mView;

    private InjectorView(View view) {
        mView = view;
    }

    /**
     * 构造一个InjectorView
     * 适配器 或者是 自定view的初始化
     * 传入参数为已经 获取到的view 然后进行初始化
     * 失败的话就抛出异常
     */
    public static InjectorView get(View view) {
        return new InjectorView(view);
    }

    /**
     * 注入所有的View
     */
    public void inject() {
        // mView.getClass() is the runtime subclass, so the annotated fields must be declared on it
        // and not on a parent class.
        final Field[] fields = mView.getClass().getDeclaredFields();
        for (final Field field : fields) {
            for (final Annotation annotation : field.getAnnotations()) {
                if (annotation.annotationType().equals(InjectView.class)) {
                    try {
                        final Class<?> fieldType = field.getType();
                        final int viewId = InjectView.class.cast(annotation).value();
                        field.setAccessible(true);
                        // findViewById checks mView itself and then its descendants, so a child
                        // from another part of the window cannot be injected.
                        final Object view = fieldType.cast(mView.findViewById(viewId));
                        if (view == null) {
                            throw new IllegalStateException("findViewById("+viewId+") gave null for "+field+", can't inject");
                        }
                        // The target is the view object itself, because that is where the
                        // annotated fields are declared.
                        field.set(mView, view);
                        field.setAccessible(false);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

}
