/*
 * Stand-in for the control container, a Windows program that hosts ActiveX controls in windows
 * and can't be had here. It prints what a container is told (the controls to create by ProgID,
 * its visibility and bounds) so that the project's Container code runs end to end; the SCM
 * stand-in maps the container's CLSID to it.
 */
package com.bea.ocxhost;

public class ContainerStandIn implements IContainer {
  /** A control created by ProgID: its ProgID is all it holds. */
  public static class Control {
    private final String progID;

    Control(String progID) {
      this.progID = progID;
    }

    public String toString() {
      return "control " + progID;
    }
  }

  public Object create(String progID) {
    System.out.println("container: create " + progID);
    return new Control(progID);
  }

  public void setVisible(boolean v) {
    System.out.println("container: visible " + v);
  }

  public void move(int x, int y, int width, int height) {
    System.out.println("container: move " + x + "," + y + "," + width + "," + height);
  }

  public IContainer newContainer() {
    System.out.println("container: new container");
    return new ContainerStandIn();
  }
}
