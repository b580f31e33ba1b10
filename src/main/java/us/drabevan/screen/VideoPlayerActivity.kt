/*
 * Plays a single video full screen from a Uri passed in the launching intent, using a Media3
 * player with decoder fallback enabled. Playback position and whether it was playing survive
 * recreation through the saved state bundle. Pausing halts playback but remembers the play flag.
 * Stopping leaves the player idle, so resuming prepares it again before restoring the flag, and
 * destroying the activity releases the player.
 */
package us.drabevan.screen

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import us.drabevan.screen.databinding.ActivityVideoPlayerBinding
import us.drabevan.screen.locales.LocaleAwareCompatActivity

class VideoPlayerActivity : LocaleAwareCompatActivity() {
    private lateinit var player: ExoPlayer

    private var playbackPosition: Long = 0
    /**
     * Defaults to true so a fresh start plays; onPause records the real flag.
     */
    private var wasPlayed = true
    private lateinit var binding: ActivityVideoPlayerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        //remove notification bar
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        //remove title bar
        actionBar?.hide()
        if (savedInstanceState != null) {
            playbackPosition = savedInstanceState.getLong("saved_state_position")
            wasPlayed = savedInstanceState.getBoolean("saved_state_was_played")
        }
        val exoPlayerBuilderConfig =
            DefaultRenderersFactory(this).apply {
                setEnableDecoderFallback(true)
            }
        player = ExoPlayer.Builder(this, exoPlayerBuilderConfig).build()
        intent.extras?.let {
            // Throws if the extra is missing or is not a Uri.
            val uri = it["extra_video_uri"] as Uri
            binding.playerView.run {
                player = this@VideoPlayerActivity.player
            }
            player.run {
                setMediaItem(MediaItem.fromUri(uri))
                // Seeking before prepare makes loading start at the restored position, or at 0 on
                // a first start.
                seekTo(playbackPosition)
                playWhenReady = true
                prepare()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onPause() {
        super.onPause()
        wasPlayed = player.playWhenReady
        player.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // After onStop's stop() the player is idle but keeps its media item; the count check skips
        // an activity started without the extra.
        if (player.playbackState == Player.STATE_IDLE && player.mediaItemCount > 0) {
            player.prepare()
        }
        player.playWhenReady = wasPlayed
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            // Position in milliseconds, read back in onCreate and passed to seekTo.
            putLong("saved_state_position", player.contentPosition)
            putBoolean("saved_state_was_played", wasPlayed)
        }
    }

    override fun onStop() {
        super.onStop()
        player.stop()
    }
}
