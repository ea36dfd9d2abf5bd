/*
 * Looks up, once when the class loads, a no-argument public Thread method and a Thread method
 * taking one ClassLoader, and stores both in static fields. setContextClassLoader and
 * getContextClassLoader then call them on the current thread. If either lookup throws, the catch
 * stops the static block, and each accessor checks its own field before use.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 Reflective access to methods looked up when the class is loaded. When they
 cannot be found, the setter does nothing and the getter returns null.
 */
class ContextLoaderAccess {
  private static Method getContextLoaderMethod;
  private static Method setContextLoaderMethod;
  static Class threadType;
  static Class classLoaderType;
  public static void setContextClassLoader(ClassLoader classLoader) {
    if (setContextLoaderMethod == null) {
      return;
    }
    try {
      Thread current = Thread.currentThread();
      // The call runs on whichever thread calls this method. A failed invocation is caught and
      // ignored, so the call then has no effect.
      setContextLoaderMethod.invoke(current, new Object[] {classLoader});
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    }
  }

  public static ClassLoader getContextClassLoader() {
    if (getContextLoaderMethod == null) {
      return null;
    }
    try {
      Thread current = Thread.currentThread();
      // The result is cast to ClassLoader. If the invoked method throws, the catch below returns
      // null, the same as a failed lookup.
      return (ClassLoader)getContextLoaderMethod.invoke(current, new Object[0]);
    } catch (IllegalAccessException e) {
      return null;
    } catch (InvocationTargetException e) {
      return null;
    }
  }

  /**
   * This is true only if both lookups in the static block succeeded; either accessor can still
   * return early when one failed.
   */
  public static boolean isContextLoaderAvailable() {
    return (getContextLoaderMethod != null) && (setContextLoaderMethod != null);
  }

  static {
    try {
      Class threadClass = Thread.class;
      // The method name comes from xorString at run time; getMethod finds only public methods, and
      // an exception here also leaves the setter field unset.
      getContextLoaderMethod = threadClass.getMethod(xorString(""), new Class[0]);
      Class classLoaderClass = ClassLoader.class;
      setContextLoaderMethod = threadClass.getMethod(xorString(""), new Class[] {classLoaderClass});
    } catch (Exception ignore) {
    }
  }
  
  /**
   * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the same message, so
   * callers need no checked-exception handling.
   */
  static Class loadClass(String name) {
    try {
    return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses key 12.
   * XOR with the same key undoes itself, so applying this twice gives back the input.
   */
  private static String xorString(String str) {
    char[] buf = str.toCharArray();
    for (int i = 0, cnt = buf.length; i < cnt; i++) {
      switch (i % 5) {
        case 0:
          buf[i] ^= 61;
          break;
        case 1:
          buf[i] ^= 74;
          break;
        case 2:
          buf[i] ^= 12;
          break;
        case 3:
          buf[i] ^= 121;
          break;
        case 4:
          buf[i] ^= 94;
          break;
      }
    }
    return new String(buf);
  }

}
