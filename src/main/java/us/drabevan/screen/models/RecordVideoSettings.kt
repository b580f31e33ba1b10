/*
 * Combines bitrate, frame rate and display settings; audio is optional, null by default.
 */
package us.drabevan.screen.models

data class RecordVideoSettings(
	val audio: RecordAudioSettings? = null,
	val bitrate: Int,
	val frameRate: Int,
	val displayVideoSettings: DisplayVideoSettings
)
