/*
 * Holds two string keys for saved playback position and played state.
 */
package us.drabevan.screen;

public final class VideoPlayerActivityKt {
    public static final String SAVED_STATE_POSITION = "saved_state_position";
    public static final String SAVED_STATE_WAS_PLAYED = "saved_state_was_played";
}
