package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Dispatch;

import java.io.IOException;

/** The container's proxy: a Dispatch that calls IContainer's members by name. */
public class IContainerProxy extends Dispatch implements IContainer {
    /** DISP_E_UNKNOWNNAME: the container has no member of the name. */
    private static final long UNKNOWN_NAME = 0x80020006L;

    /** A new container of the class, activated on the host. */
    public IContainerProxy(String progID, String host, AuthInfo authInfo) throws IOException {
        super(progID, host, authInfo, null);
    }

    /** The container that the reference (an object reference, a Dispatch or a RemoteObjRef) names. */
    public IContainerProxy(Object objRef) {
        super(objRef, null);
    }

    public Object create(String className) throws IOException, AutomationException {
        return call("create", new Object[] {className});
    }

    public void setVisible(boolean visible) throws IOException, AutomationException {
        call("setVisible", new Object[] {Boolean.valueOf(visible)});
    }

    public void move(int left, int top, int width, int height) throws IOException, AutomationException {
        call("move", new Object[] {new Integer(left), new Integer(top), new Integer(width), new Integer(height)});
    }

    public IContainer newContainer() throws IOException, AutomationException {
        Object container = call("newContainer", new Object[0]);
        return container == null ? null : new IContainerProxy(container);
    }

    private Object call(String name, Object[] args) throws IOException {
        try {
            return invokeMethodByName(name, args);
        } catch (NoSuchMethodException e) {
            throw new AutomationException(UNKNOWN_NAME, e.getMessage());
        }
    }
}
