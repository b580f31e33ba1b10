package us.drabevan.screen.utils;

import unnamed.IabResult;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 */
public class IabException extends Exception {
    /**
     * Holds the result passed in; its message is also this exception's message.
     */
    public final IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message), null);
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * All constructors end here; r.message is read first, so r must not be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        mResult = r;
    }
}
