package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Canvas;

import org.junit.Test;

/** Without the project's Windows library, native mode is off and its callers take the pure-Java path. */
public class NativeModeTest {
    @Test
    public void aLicensedClassIsRegisteredWithoutTheLibrary() {
        assertFalse(Dispatch.isNativeMode());
        NativeObjectProxy.registerClass(NativeModeTest.class);
    }

    @Test
    public void aCanvasWithoutAPeerHasHandleZero() {
        assertEquals(0L, new WindowsCanvasHandle().getHandleForCanvas(new Canvas()));
    }
}
