package sample;

/** The sample Geo the server makes. */
public class GeoImpl implements Geo {
  public Point shift(Point p, int dx) {
    Point moved = new Point();
    moved.x = p.x + dx;
    moved.y = p.y;
    moved.label = p.label + " moved";
    return moved;
  }

  public int area(int width, int height) {
    return width * height;
  }

  public String check(String what) {
    throw new IllegalArgumentException("bad " + what);
  }
}
