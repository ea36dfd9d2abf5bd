package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * The Windows handle of a canvas, read from the drawing surface of its peer. Component.getPeer() and the
 * JDK classes of that surface (sun.awt.DrawingSurface, DrawingSurfaceInfo) are gone from current JDKs, so
 * they are reached by reflection: where the canvas has no such peer, the handle is 0.
 */
class WindowsCanvasHandle implements WindowsHandleGettable
{
    private long handle;

    public long getHandleForCanvas(Canvas canvas)
    {
        Object dsi;
        try {
            dsi = call(call(canvas, "getPeer"), "getDrawingSurfaceInfo");
        } catch (Throwable t) {
            return 0;
        }

        if(dsi == null)
            throw new RuntimeException(MessageStrings.FAILED_TO_GET_DRAWING_SURFACE_INFO);

        if (Dispatch.isNativeAvailable(true)) {
            try {
                call(dsi, "lock");
                try {
                    // the handle accessor is looked up reflectively, its name depends on a system property
                    if(System.getProperty(decodeString("")).equals(decodeString("")) || System.getProperty(decodeString("")).equals(decodeString("")))
                        handle = (Integer)call(call(dsi, "getSurface"), decodeString(""));
                    else
                        handle = (Integer)call(call(dsi, "getSurface"), decodeString(""));
                } finally {
                    call(dsi, "unlock");
                }
            } catch(Throwable t) {
                throw new RuntimeException(MessageStrings.translate(MessageStrings.FAILED_TO_GET_DRAWING_SURFACE_INFO, t));
            }
        }

        return handle;
    }

    private static Object call(Object target, String method) throws Exception
    {
        return target.getClass().getMethod(method).invoke(target);
    }

    //================================================= DECODE A STRING ==================================================
private static String decodeString(String s) {
    char[] str = s.toCharArray();
    for(int i = 0, n = str.length; i < n; i++) {
        int key;
        switch (i % 5) {
            case 0: key = 21; break;
            case 1: key = 33; break;
            case 2: key = 72; break;
            case 3: key = 66; break;
            default: key = 39; break;
        }
        str[i] ^= key;
    }
    return new String(str);
}}
