/*
 * Part of the stand-in for the game's native side (not rebuilt here): the shadows of the classes
 * with native methods record each call here as one line "Class.method(arg, ...)", print it and
 * keep it for tests.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {

    private static final List<String> calls = new ArrayList<String>();

    private NativeCalls() {
    }

    static synchronized void record(String className, String method, Object... args) {
        StringBuilder line = new StringBuilder(className).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) line.append(", ");
            line.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        String call = line.append(')').toString();
        System.out.println("native: " + call);
        calls.add(call);
    }

    /** The calls recorded so far, in order. */
    public static synchronized List<String> get() {
        return new ArrayList<String>(calls);
    }

    /** The calls recorded so far, which are then forgotten. */
    public static synchronized List<String> take() {
        List<String> taken = new ArrayList<String>(calls);
        calls.clear();
        return taken;
    }
}
