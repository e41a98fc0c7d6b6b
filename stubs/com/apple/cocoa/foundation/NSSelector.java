// Stand-in for Cocoa-Java's NSSelector: invokes a method by name through reflection (private ones too; a null parameter type matches any).
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
    private final String name;
    private final Class[] parameterTypes;

    public NSSelector(String name, Class[] parameterTypes) { this.name = name; this.parameterTypes = parameterTypes; }

    /** The method of this name and parameters on the target's class or its superclasses, or null. */
    public Method methodOn(Object target) {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes())) return m;
            }
        }
        return null;
    }

    public boolean implementedByTarget(Object target) { return target != null && methodOn(target) != null; }

    private boolean matches(Class[] types) {
        if (parameterTypes == null) return true;
        if (types.length != parameterTypes.length) return false;
        for (int i = 0; i < types.length; i++) {
            if (parameterTypes[i] != null && !types[i].isAssignableFrom(parameterTypes[i])) return false;
        }
        return true;
    }

    public Object invoke(Object target, Object[] arguments) {
        Method m = methodOn(target);
        if (m == null) throw new IllegalArgumentException(target.getClass().getName() + " has no method " + name);
        try {
            m.setAccessible(true);
            return m.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            // Rethrows the called method's own exception unwrapped, unlike Cocoa-Java's
            // NSSelector, whose invoke passes it on inside an InvocationTargetException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Object invoke(Object target, Object argument) { return invoke(target, new Object[] { argument }); }
}
