// Stand-in for the host shell's ReflectionUtils.
package com.tencent.common.utils;

public class ReflectionUtils {
    /**
     * Loads className through the loader, initializing the class first when initialize is true,
     * and calls its static method. Returns null when the class or method is missing or the call
     * throws.
     */
    public static Object invokeStaticMethod(boolean initialize, ClassLoader loader, String className,
                                            String methodName, Class[] types, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className, initialize, loader);
            return clazz.getMethod(methodName, types).invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls a public method of the target. Returns null when the method is missing or the call
     * throws.
     */
    public static Object invokeInstance(Object target, String methodName, Class[] types, Object[] args) {
        try {
            return target.getClass().getMethod(methodName, types).invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
