package sample;

/** A sample interface for java2com. */
public interface Shape {
  double area();

  /**
   * Calc.unit's Shape ignores the factor.
   */
  void scale(double factor);
}
