/*
 * Dialog callback that stores the received value, cast to String, as the adapter's last recorded
 * path.
 */
package unnamed;

public class ValueSetterTask extends DialogCallbackHolder {
    public final ScreenAdapter owner;

    public ValueSetterTask(ScreenAdapter screenAdapter) {
        this.owner = screenAdapter;
    }

    @Override
    public void setValue(Object value) {
        this.owner.lastRecordedPath = (String) value;
    }
}
