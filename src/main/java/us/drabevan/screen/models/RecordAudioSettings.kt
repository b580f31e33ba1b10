/*
 * Holds audio options: the internal flag, with channels defaulting to one.
 */
package us.drabevan.screen.models

data class RecordAudioSettings(val internal: Boolean, val channels: Int = 1)
