/*
 * Groups a display's width, height and dpi into one immutable value.
 */
package us.drabevan.screen.models

data class DisplayVideoSettings(val width: Int, val height: Int, val dpi: Int)
