package com.lantelio.spi;

/**
 * Hands out the implementations of the service interfaces of this package.
 * The implementation of a service <code>S</code> is the class <code>SImpl</code>
 * in the package of the class that asks for it; where there is none, there is no
 * service and <code>get</code> answers null.
 */
public final class Manager {
    private Manager() {
    }

    /**
     * @param requester the class that asks for the service
     * @param service the service interface
     * @return a new instance of the service's implementation, or null
     */
    public static Object get(Class requester, Class service) {
        String pkg = requester.getName().substring(0, requester.getName().lastIndexOf('.') + 1);
        try {
            Class impl = Class.forName(pkg + service.getName().substring(service.getName().lastIndexOf('.') + 1) + "Impl");
            return service.isAssignableFrom(impl) ? impl.newInstance() : null;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }
}
