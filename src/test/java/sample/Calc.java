package sample;

import java.util.Vector;

/** A sample bean for java2com: constants, a field, methods, a returned interface and events. */
public class Calc {
  public static final int MAX = 42;
  public static final String GREETING = "hello";
  public int counter;
  private final Vector listeners = new Vector();

  public int add(int a, int b) {
    return a + b;
  }

  public String getName() {
    return "calc";
  }

  /**
   * Returns an anonymous class, so only the Shape interface describes it.
   */
  public Shape unit() {
    return new Shape() {
      public double area() {
        return 1;
      }

      public void scale(double factor) {
      }
    };
  }

  /** One listener at a time: another is refused. */
  public void addCalcListener(CalcListener l) {
    // Any second listener is refused, even the same one, until removeCalcListener empties the
    // list.
    if (!listeners.isEmpty()) {
      throw new IllegalStateException("one listener at a time");
    }
    listeners.addElement(l);
  }

  public void removeCalcListener(CalcListener l) {
    listeners.removeElement(l);
  }

  /** Tells every listener of the result. */
  public void fire(int result) {
    // With at most one listener registered, this makes zero or one call.
    for (int i = 0; i < listeners.size(); i++) {
      ((CalcListener) listeners.elementAt(i)).computed(result);
    }
  }
}
