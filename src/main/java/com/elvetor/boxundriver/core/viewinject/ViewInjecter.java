/*
 * Binds views to annotated members of an activity, fragment or holder by reflection. inject walks
 * the target's class and then each superclass. For every class, injectFields assigns views found
 * under root to @FindViewById fields, and injectMethods attaches a click listener that calls each
 * @OnClick method. The walk stops at the first class whose name falls in a platform package.
 * Lookups happen only once, during inject, so root must already hold the inflated layout.
 */
package com.elvetor.boxundriver.core.viewinject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @FindViewById fields and binds @OnClick methods by reflection. The class hierarchy is
 * walked up to the first framework class, so fields of base classes are injected too.
 */
public class ViewInjecter {

    public static void inject(Activity activity) {
        // The decor view covers the whole window, so setContentView must have run first; otherwise
        // every field is set to null.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * For fragments and view holders: views are looked up under root.
     */
    public static void inject(Object target, View root) {
        // getDeclaredFields and getDeclaredMethods return only one class's own members, so each
        // level of the hierarchy is scanned separately. Object ends the loop because its name
        // starts with "java.".
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            injectFields(target, c, root);
            injectMethods(target, c, root);
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        // A class named android.app.Activity ends the walk, while an app class in the com.elvetor
        // package is processed.
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("com.android.");
    }

    private static void injectFields(Object target, Class<?> c, View root) {
        for (Field field : c.getDeclaredFields()) {
            FindViewById find = field.getAnnotation(FindViewById.class);
            if (find == null) {
                continue;
            }
            // When the id is not under root, findViewById gives null and the field is set to null
            // without error, unlike click ids, which are skipped.
            View view = root.findViewById(find.value());
            try {
                field.setAccessible(true);
                // A field whose type does not fit the found view throws IllegalArgumentException,
                // which is rethrown naming the class and the field.
                field.set(target, view);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new RuntimeException("注入失败: " + c.getName() + "." + field.getName(), e);
            }
        }
    }

    private static void injectMethods(final Object target, Class<?> c, View root) {
        for (final Method method : c.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            // With exactly one parameter the clicked view is passed to the method; with any other
            // count it is invoked with no arguments.
            final boolean withView = method.getParameterTypes().length == 1;
            // An id without a view in this layout is skipped.
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                // Each matching view gets its own listener, which replaces any listener set on it
                // earlier.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (withView) {
                                method.invoke(target, v);
                            } else {
                                method.invoke(target);
                            }
                        } catch (InvocationTargetException e) {
                            // The handler's own exception is unwrapped, so an unchecked one keeps
                            // its original type; a checked one is wrapped in a RuntimeException.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            throw new RuntimeException(cause);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
