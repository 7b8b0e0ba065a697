package sample;

/** A sample class passed by value (JCOM_CLASSES_BY_VALUE): its public fields cross as a struct. */
public class Point {
  /**
   * No constructor: a new Point starts at 0, 0.0 and null.
   */
  public int x;
  public double y;
  public String label;
}
