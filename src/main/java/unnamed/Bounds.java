/*
 * Mutable holder for two public long values, upper and lower.
 */
package unnamed;

public class Bounds {
  public long upper;
  public long lower;
}
