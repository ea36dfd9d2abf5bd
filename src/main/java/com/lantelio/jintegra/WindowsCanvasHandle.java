package com.lantelio.jintegra;

import java.awt.Canvas;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;

class WindowsCanvasHandle implements WindowsHandleGettable
{
    private long handle;

    public long getHandleForCanvas(Canvas canvas)
    {
        DrawingSurface ds = (DrawingSurface) canvas.getPeer();
        DrawingSurfaceInfo dsi = ds.getDrawingSurfaceInfo();

        if(dsi == null)
            throw new RuntimeException(MessageStrings.FAILED_TO_GET_DRAWING_SURFACE_INFO);

        if (Dispatch.isNativeAvailable(true)) {
            try {
                try {
                    dsi.lock();

                    // the handle accessor is looked up reflectively, its name depends on a system property
                    if(System.getProperty(decodeString("")).equals(decodeString("")) || System.getProperty(decodeString("")).equals(decodeString("")))
                        handle = (Integer)dsi.getSurface().getClass().getMethod(decodeString(""),new Class[]{}).invoke(dsi.getSurface(),null);
                    else
                        handle = (Integer)dsi.getSurface().getClass().getMethod(decodeString(""),new Class[]{}).invoke(dsi.getSurface(),null);
                } catch(Throwable t) {
                }
            } finally {
                dsi.unlock();
            }
        }

        return (handle);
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
