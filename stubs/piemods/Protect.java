// Stand-in for piemods' Protect, which loaded native code at start; there is nothing to load here.
package piemods;

public final class Protect {

    private Protect() {
    }

    public static void initDcc() {
    }
}
