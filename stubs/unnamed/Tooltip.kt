// Stand-in for the tooltip library's Kotlin builder: shows its text with the TooltipDismissEvent popup.
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View

class Tooltip private constructor(private val builder: Builder) {

    class Builder(val context: Context) {
        var anchorView: View? = null
        var text: CharSequence? = null
        var alignment: Int = Gravity.BOTTOM
        var shouldRepeat: Boolean = false
        var isAutoHide: Boolean = false
        var useBs: Boolean = false

        fun build(): Tooltip = Tooltip(this)
    }

    /**
     * An auto-hiding tooltip closes itself after a few seconds.
     */
    fun show() {
        val anchor = builder.anchorView ?: return
        val tooltip = TooltipDismissEvent.Builder(builder.context).apply {
            anchorView = anchor
            text = builder.text
            gravity = builder.alignment
        }.build()
        tooltip.show()
        if (builder.isAutoHide) {
            anchor.postDelayed({ tooltip.popupWindow?.dismiss() }, 5000)
        }
    }
}
