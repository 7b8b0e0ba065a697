/*
 * Gets a canvas's native window handle by calling NativeObjRef.getJdk13WindowsHandle.
 */
package com.bea.jcom;

import java.awt.Canvas;

class CanvasHandleResolver implements WindowsHandleGettable {
    @Override
    public long getHandleForCanvas(Canvas canvas) {
        return NativeObjRef.getJdk13WindowsHandle(canvas);
    }
}
