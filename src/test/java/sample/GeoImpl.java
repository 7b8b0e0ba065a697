/*
 * The Geo that java2com wraps for the tests. check always throws and sum throws on an empty array,
 * which gives the remote-error cases.
 */
package sample;

/** The sample Geo the server makes. */
public class GeoImpl implements Geo {
  public Point shift(Point p, int dx) {
    Point moved = new Point();
    moved.x = p.x + dx;
    moved.y = p.y;
    // A null label gives "null moved".
    moved.label = p.label + " moved";
    return moved;
  }

  public int area(int width, int height) {
    return width * height;
  }

  public String check(String what) {
    throw new IllegalArgumentException("bad " + what);
  }

  public int sum(int[] values) {
    if (values.length == 0) {
      throw new IllegalArgumentException("no values");
    }
    int sum = 0;
    for (int v : values) {
      sum += v;
    }
    return sum;
  }

  public String[] split(String text) {
    // split drops trailing empty strings.
    return text.split(" ");
  }
}
