/*
 * Covers the switch into native mode through NativeInitInproc.init, the window handle of a Canvas
 * that has no peer, and a launched main whose exception must end waitForJvm. Each test puts the
 * static state it changed back.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Canvas;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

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
            // initCalled is static, so it is cleared even if the assertion fails; otherwise later
            // tests would run in native mode.
            NativeInitInproc.initCalled = false;
        }
    }

    @Test
    public void aCanvasWithoutAPeerHasHandleZero() {
        assertEquals(0L, new WindowsCanvasHandle().getHandleForCanvas(new Canvas()));
    }

    @Test(timeout = 10000)
    public void aLaunchedMainThatThrowsStopsTheWaitForItsJvm() throws Exception {
        // The constructor taking a Method and its arguments is not public, so it is reached by
        // reflection and used as the Runnable that runs that main.
        Constructor launcher = NativeInitInproc.class.getDeclaredConstructor(Method.class, String[].class);
        launcher.setAccessible(true);
        Method failingMain = NativeModeTest.class.getMethod("failingMain", String[].class);
        Thread main = new Thread((Runnable) launcher.newInstance(failingMain, new String[0]));
        main.start();
        try {
            // failingMain throws at once, so waitForJvm must fail with a RuntimeException instead
            // of waiting for a JVM that never registers. The ten-second timeout catches a hang.
            NativeInitInproc.waitForJvm("a JVM that never registers");
            fail();
        } catch (RuntimeException expected) {
        } finally {
            main.join();
            // mainFailure is static, so it is cleared for later tests after the launch thread has
            // ended.
            NativeInitInproc.mainFailure = null;
        }
    }

    /**
     * Public and static, so getMethod finds it with the signature of a main method.
     */
    public static void failingMain(String[] args) {
        throw new IllegalStateException("main failed");
    }
}
