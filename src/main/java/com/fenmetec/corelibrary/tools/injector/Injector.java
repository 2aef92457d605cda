/*
 * Fills the fields of an Activity that carry @InjectView by looking up each id with findViewById
 * on the activity and assigning the result. It must be called after setContentView so the views
 * exist. Fields are checked one by one, and the first lookup that returns null stops injection
 * with an IllegalStateException.
 */
package com.fenmetec.corelibrary.tools.injector;

import android.app.Activity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class Injector {
    private final Activity mActivity;

    private Injector(Activity activity) {
        mActivity = activity;
    }

    /**
     * 构造一个Injector
     */
    public static Injector get(Activity activity) {
        return new Injector(activity);
    }

    /**
     * 注入所有的View
     */
    public void inject() {
        // getDeclaredFields returns every field of the activity's runtime class, including private
        // ones, but not inherited ones.
        final Field[] fields = mActivity.getClass().getDeclaredFields();

        for (final Field field : fields) {
            for (final Annotation annotation : field.getAnnotations()) {
                if (annotation.annotationType().equals(InjectView.class)) {
                    try {
                        final Class<?> fieldType = field.getType();
                        final int viewId = InjectView.class.cast(annotation).value();
                        field.setAccessible(true);
                        // Class.cast throws ClassCastException when the found view does not match
                        // the field type, for example a TextView id on a Button field.
                        final Object view = fieldType.cast(mActivity.findViewById(viewId));
                        if (view == null) {
                            // Also covers an annotation left at its default value of -1, since no
                            // view is found for that id.
                            throw new IllegalStateException("findViewById("+viewId+") gave null for "+field+", can't inject");
                        }
                        field.set(mActivity, view);
                        // Access is reset after each assignment, so the field is open only while
                        // it is being written.
                        field.setAccessible(false);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

}
