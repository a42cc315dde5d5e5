/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves. It is only the
 * full-screen Canvas that GameCanvas3 extends: the MIDP 2.0 Canvas already gives everything
 * GameCanvas3 calls (setFullScreenMode, paint, the key and pointer events).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
