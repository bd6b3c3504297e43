/*
 * Calls a method on a system service's AIDL interface by reflection. invake fetches the binder by
 * name, wraps it in a proxy through the interface's Stub.asInterface, then invokes the named
 * method with the given parameter types and arguments.
 */
package com.talletia.shared.wrapper;

import android.os.IBinder;
import android.os.ServiceManager;

import java.lang.reflect.Method;

public class ServiceManagerWrapper {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }

    public static <T> T invake(String serviceName, String className, String methodName
            , Class[] cls, Object[] objects) {

        IBinder b = getService(serviceName);
        if (b != null) {
            try {
                Class<?> service = Class.forName(className);
                // For className a.b.IFoo this loads a.b.IFoo$Stub, whose static asInterface wraps
                // the binder.
                Class<?> stub = Class.forName(className + "$Stub");
                Method asInterface = stub.getMethod("asInterface", IBinder.class);
                Object interfaceObj = asInterface.invoke(null, b);
                Method targetMethod = service.getMethod(methodName, cls);
                return (T) targetMethod.invoke(interfaceObj, objects);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // null covers an unregistered service, any reflection or remote failure, and a target
        // method that itself returns null.
        return null;
    }
}
