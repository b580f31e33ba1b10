/*
 * Pairs an immutable content Uri with an optional, mutable relative path, which
 * RecordVideo10.getPath prefers when non-empty; setRelativePath returns this for chaining.
 */
package us.drabevan.screen.models;

import android.net.Uri;

public class   UriEx {

    private final Uri mUri;
    private String relativePath;

    public UriEx(Uri mUri) {
        this.mUri = mUri;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public UriEx setRelativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

}
