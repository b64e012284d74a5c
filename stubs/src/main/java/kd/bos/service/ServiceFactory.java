// Stand-in for the host platform's service factory: creates the (stand-in) service class with its no-arg constructor.
package kd.bos.service;

public class ServiceFactory {
    public static <T> T getService(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no service " + type.getName(), e);
        }
    }
}
