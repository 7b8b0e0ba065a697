package com.bea.jcom;

import java.awt.Canvas;

/** Gives the native window handle of a canvas, for controls hosted in it (Windows only). */
interface WindowsHandleGettable {
  /**
   * The handle comes back as a long, which is wide enough for a 64-bit native window handle.
   */
  long getHandleForCanvas(Canvas canvas);
}
