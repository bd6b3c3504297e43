/*
 * Reflection helpers that load a class, call one declared method or read one declared field, and
 * return null on any failure instead of throwing. The member helpers take an optional class; when
 * it is null, they use targetObject itself if it is a Class, or else its runtime class. Each
 * member is made accessible before use.
 */
package cn.dradaria.upgrade.deviceid;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ClassAccessor {

    private static final String TAG = "ClassAccessor";

    /**
     * Returns null for a null or empty name and for any lookup failure, so callers must null-check
     * the result.
     */
    Class<?> loadClass(String clzName) {

        Class<?> clazz = null;

        if (!TextUtils.isEmpty(clzName)) {

            try {

                clazz = Class.forName(clzName);
            } catch (Exception e) {
                ;
            }
        }

        return clazz;
    }

    /**
     * 1. 如果methodSig为null则实际调用无参的方法; 2. targetObject既可以是类对象也可以是类的实例
     * 
     */
    <T> T invokeMethod(Class<?> clazz, Object targetObject, String methodName, Class<?> methodSig, Object methodArgs) {

        T result = null;

        if ((targetObject != null) && (methodName != null)) {

            try {

                if (clazz == null) {
                    clazz = (targetObject instanceof Class<?> ? (Class<?>) targetObject : targetObject.getClass());
                }

                if (clazz != null) {

                    // getDeclaredMethod finds only methods declared on clazz itself, not inherited
                    // ones, so callers pass the declaring class explicitly, as HwId does with
                    // TelephonyManager.class.
                    Method m = (methodSig == null ? clazz.getDeclaredMethod(methodName) : clazz.getDeclaredMethod(
                            methodName, methodSig));

                    if (m != null) {

                        m.setAccessible(true); // hack
                        // methodArgs goes in as exactly one argument, so only zero- or
                        // one-parameter methods can be called; for example, getImei with int.class
                        // and 0 becomes m.invoke(target, 0). The cast to T is unchecked, so a
                        // wrong expected type fails in the caller.
                        result = (methodSig == null ? (T) m.invoke(targetObject) : (T) m.invoke(targetObject, methodArgs));
                    }
                }

            } catch (Exception e) {
               ;
            }
        }

        return result;
    }

    <T> T getFieldValue(Class<?> clazz, Object targetObject, String fieldName) {

        T result = null;

        if ((targetObject != null) && (fieldName != null)) {

            try {

                if (clazz == null) {
                    clazz = (targetObject instanceof Class<?> ? (Class<?>) targetObject : targetObject.getClass());
                }

                if (clazz != null) {

                    Field f = clazz.getDeclaredField(fieldName);

                    if (f != null) {

                        f.setAccessible(true); // hack
                        // Field.get ignores its target for a static field, which is why HwId can
                        // pass Build.class as both class and target.
                        result = (T) f.get(targetObject);
                    }
                }

            } catch (Exception e) {
               ;
            }
        }

        return result;
    }
}
