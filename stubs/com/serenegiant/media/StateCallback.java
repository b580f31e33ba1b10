// Stand-in for the serenegiant media library's StateCallback (told when the MediaProjection stops).
package com.serenegiant.media;

public interface StateCallback {
    void onStopMediaProjection();
}
