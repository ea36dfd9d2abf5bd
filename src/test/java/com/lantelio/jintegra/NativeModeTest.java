package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;

import org.junit.Test;

/** Native mode starts when the project's Windows library calls NativeInitInproc.init; before that the pure-Java path runs. */
public class NativeModeTest {
    @Test
    public void nativeModeStartsWithTheLibrarysInit() {
        assertFalse(Dispatch.isNativeMode());
        try {
            NativeInitInproc.init(null, "jvm");
            assertTrue(Dispatch.isNativeMode());
        } finally {
            NativeInitInproc.initCalled = false;
        }
    }

    @Test
    public void aCanvasWithoutAPeerHasHandleZero() {
        assertEquals(0L, new WindowsCanvasHandle().getHandleForCanvas(new Canvas()));
    }
}
