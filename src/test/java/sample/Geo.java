package sample;

/** A sample interface for java2com's wrappers: a by-value class in and out, arrays, and failures. */
public interface Geo {
  Point shift(Point p, int dx);

  int area(int width, int height);

  String check(String what);

  /**
   * GeoImpl throws for an empty array.
   */
  int sum(int[] values);

  String[] split(String text);
}
