package com.lantelio.jintegra;

import java.awt.Canvas;

/** Gives the Windows handle of a canvas, for the native library to draw a control into; 0 where there is none. */
interface WindowsHandleGettable {
    long getHandleForCanvas(Canvas canvas);
}
