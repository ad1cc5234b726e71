/*
 * Calls a method by name on a target object through reflection. The constructor records the
 * target, its runtime class, and empty lists of parameter types and arguments. invoke turns both
 * lists into arrays, looks the method up with AdUtils.findMethod on the recorded class, and calls
 * it on the target.
 */
package jp.obnotia.vamp.player.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.AdUtils;

/*
 * メソッドのダイナミックコール操作クラス。
 */
public final class MethodInvoker {
    private final Object target;
    private final String methodName;
    private List<Class<?>> paramTypes;
    private List<Object> args;
    private Class<?> targetClass;

    public MethodInvoker(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
        this.paramTypes = new ArrayList<Class<?>>();
        this.args = new ArrayList<Object>();
        // A null target leaves targetClass null, and that null is passed to findMethod as it is.
        this.targetClass = (target != null) ? target.getClass() : null;
    }


    /**
     * メソッドを呼び出す
     */
    public final Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?>[] types = new Class<?>[this.paramTypes.size()];
        types = this.paramTypes.toArray(types);
        Method method = AdUtils.findMethod(this.targetClass, this.methodName, types);
        // The argument order must match the order of types used for the lookup.
        Object[] args = this.args.toArray();
        return method.invoke(this.target, args);
    }
}
