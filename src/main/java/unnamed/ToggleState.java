/*
 * Holds one mutable boolean flag, false until a caller sets it.
 */
package unnamed;

public class ToggleState {
    public boolean enabled;
}
