package com.bea.ocxhost;

import com.bea.jcom.AutomationException;
import java.io.IOException;

/** The control container's interface (2ffdaaad-13f1-11d3-b478-204c4f4f5020). */
public interface IContainer {
  /** Names the interface for the exporter, which looks for this field to find IContainerProxy. */
  static final int IID2ffdaaad_13f1_11d3_b478_204c4f4f5020 = 1;

  /**
   * Creates the control named by progID in this container and returns it.
   */
  Object create(String progID) throws IOException, AutomationException;

  void setVisible(boolean v) throws IOException, AutomationException;

  /**
   * Takes the position first, then the size, in one call.
   */
  void move(int x, int y, int width, int height) throws IOException, AutomationException;

  IContainer newContainer() throws IOException, AutomationException;
}
