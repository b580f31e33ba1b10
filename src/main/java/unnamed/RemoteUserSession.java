package unnamed;

import android.media.session.MediaSessionManager;

public final class RemoteUserSession extends RemoteUserInfoBase {

    /**
     * All three arguments pass to the superclass unchanged and in the same order.
     */
    public RemoteUserSession(String str, int i, int i1) {
        super(str, i, i1);
        // The platform object is created but not retained.
        new MediaSessionManager.RemoteUserInfo(str, i, i1);
    }

}
