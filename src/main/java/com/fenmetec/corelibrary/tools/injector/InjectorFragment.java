/*
 * Fills the fields of a support Fragment that carry @InjectView by searching the Fragment's root
 * view for each id and assigning the match. getView() returns null until onCreateView has returned
 * a view, so inject must run after that, for example in onViewCreated; an earlier call throws
 * NullPointerException. A missing view or a type mismatch stops injection with an exception.
 */
package com.fenmetec.corelibrary.tools.injector;

import android.support.v4.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class InjectorFragment {
    private final Fragment mFragment;

    /**
     * The constructor is public, so an instance can be made directly as well as through get.
     */
    public InjectorFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * 构造一个InjectorFragment
     */
    public static InjectorFragment get(Fragment fragment) {
        return new InjectorFragment(fragment);
    }

    /**
     * 注入所有的View
     */
    public void inject() {
        // Only fields declared on the Fragment's runtime class are scanned; fields in its
        // superclasses are skipped.
        final Field[] fields = mFragment.getClass().getDeclaredFields();
        for (final Field field : fields) {
            for (final Annotation annotation : field.getAnnotations()) {
                if (annotation.annotationType().equals(InjectView.class)) {
                    try {
                        final Class<?> fieldType = field.getType();
                        final int viewId = InjectView.class.cast(annotation).value();
                        field.setAccessible(true);
                        // The search covers only the Fragment's own view tree, not the whole
                        // activity, and Class.cast fails when the found view does not match the
                        // field type.
                        final Object view = fieldType.cast(mFragment.getView().findViewById(viewId));
                        if (view == null) {
                            throw new IllegalStateException("findViewById("+viewId+") gave null for "+field+", can't inject");
                        }
                        // The field is written on the Fragment instance, then made inaccessible
                        // again on the next line.
                        field.set(mFragment, view);
                        field.setAccessible(false);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

}
