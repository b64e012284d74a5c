// Stand-in for the payroll base module's remote service calls: dispatches by reflection to class
// standin.<app>.<service>, made with its no-arg constructor, calling the public method of that name with that arg count.
package kd.swc.hsbp.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class SWCMServiceUtils {
    public static Object invokeSWCService(String app, String service, String method, Object[] args) {
        return invoke(app, service, method, args);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return invoke(app, service, method, args);
    }

    public static Object invokeSITService(String app, String service, String method, Object[] args) {
        return invoke(app, service, method, args);
    }

    private static Object invoke(String app, String service, String methodName, Object[] args) {
        Object[] callArgs = args == null ? new Object[0] : args;
        String className = "standin." + app + "." + service;
        try {
            Class<?> type = Class.forName(className);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == callArgs.length) {
                    return method.invoke(type.getDeclaredConstructor().newInstance(), callArgs);
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("service " + className + " unavailable: " + e);
        }
        throw new KDBizException("service " + className + " has no method " + methodName + " with " + callArgs.length + " args");
    }
}
