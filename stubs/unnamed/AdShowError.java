// Part of the PremiumHelper stand-in: why a full-screen ad was not shown.
package unnamed;

public final class AdShowError {

    private final String message;

    public AdShowError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
