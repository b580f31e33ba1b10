package us.drabevan.screen.joevideolib;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131886185;

        private string() {}
    }
}
