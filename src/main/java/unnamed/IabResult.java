package unnamed;

/**
 * Outcome of an in-app billing operation: the response code and its message.
 */
public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }
}
