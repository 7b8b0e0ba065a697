package sample;

/** A sample listener interface for java2com's event wrappers. */
public interface CalcListener extends java.util.EventListener {
  /**
   * The event carries only the int result.
   */
  void computed(int result);
}
