package com.tapjoy.internal;

/** Calls methods that a target may or may not have, by name and arguments. */
public final class ReflectionHelper {

    private static final ReflectionHelper instance = new ReflectionHelper();

    private ReflectionHelper() {
    }

    public static ReflectionHelper getInstance() {
        return instance;
    }

    // Calls target's public method `name` taking the arguments' classes; a null target, a missing
    // method or a failure in the call is ignored.
    public final void callMethod(Object target, String name, Object... args) {
        if (target == null) {
            return;
        }
        // The parameter types are the arguments' runtime classes, so the method must declare
        // exactly those classes. getMethod sees public methods only, inherited ones included.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        try {
            // An exception thrown inside the method arrives as InvocationTargetException, which is
            // a ReflectiveOperationException, so it is ignored as well.
            target.getClass().getMethod(name, types).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            // The target does not take this call.
        }
    }
}
