/*
 * Loads a banner ad into a shimmer placeholder view. The banner's size type comes from a layout
 * attribute or from the bannerSize property. The constructor reads that attribute. e then turns
 * the current size type and the view's width and height, converted to dp, into a PHAdSize and
 * passes it to PremiumHelper.u.a().j.h. getMinHeight estimates the slot height from the same
 * inputs. bannerSize must be set before the view is attached, because after that the setter
 * ignores new values.
 */
package us.drabevan.screen.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.zipoapps.ads.PhShimmerBaseAdView
import com.zipoapps.ads.config.PHAdSize
import com.zipoapps.premiumhelper.PremiumHelper
import kotlin.math.roundToInt
import us.drabevan.screen.R
import us.drabevan.screen.helpers.Helper

class CustomPhShimmerBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : PhShimmerBaseAdView(context, attrs, defStyleAttr) {

    /**
     * Size type of the banner to load; ignored once the view is attached to a window.
     */
    var bannerSize: PHAdSize.SizeType = PHAdSize.SizeType.ADAPTIVE_ANCHORED
        set(bannerSize) {
            // Once the view is attached, a new value is only logged and the previous size stays in
            // effect.
            if (ViewCompat.isAttachedToWindow(this)) {
                Helper.logD("Banner property is set after banner view is attached to window!")
            } else {
                field = bannerSize
            }
        }

    /**
     * Both adaptive branches turn pixel sizes into dp and pass an empty AdListener when none is
     * given; any other size type yields a blank View.
     */
    override suspend fun e(listener: AdListener?): View = when (bannerSize) {
        PHAdSize.SizeType.ADAPTIVE -> {
            // A WRAP_CONTENT height is passed as 0 instead of the current pixel height.
            val heightDp = if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) 0
            else (height / resources.displayMetrics.density).roundToInt()
            val widthDp = (width / resources.displayMetrics.density).roundToInt()

            PremiumHelper.u.a().j.h(
                PHAdSize.adaptiveBanner(widthDp, heightDp),
                listener ?: object : AdListener() {},
                false,
                adUnitId
            )
        }
        PHAdSize.SizeType.ADAPTIVE_ANCHORED -> {
            val widthDp = (width / resources.displayMetrics.density).roundToInt()

            PremiumHelper.u.a().j.h(
                PHAdSize.adaptiveAnchoredBanner(widthDp),
                listener ?: object : AdListener() {},
                false,
                adUnitId
            )
        }
        else -> View(context)
    }

    override fun getMinHeight(): Int {
        val width = (getWidth() / resources.displayMetrics.density).roundToInt()
        val heightDp = if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) 0
        else (getHeight() / resources.displayMetrics.density).roundToInt()

        // The ADAPTIVE and ADAPTIVE_ANCHORED branches return AdSize heights in dp, while the last
        // branch returns 51dp converted to pixels.
        return if (bannerSize == PHAdSize.SizeType.ADAPTIVE) {
            return if (heightDp > 0) {
                AdSize.getInlineAdaptiveBannerAdSize(width, heightDp)
            } else {
                AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, width)
            }.height
        } else if (bannerSize == PHAdSize.SizeType.ADAPTIVE_ANCHORED) {

            // Height grows with width: 800dp gives 800/728*90 ≈ 99, and 360dp gives 360/6.5 ≈ 55.
            val heightDp = when {
                width > 655 -> {
                    width / 728f * 90f
                }
                width > 632 -> {
                    81f
                }
                width > 526 -> {
                    width / 468f * 60f
                }
                width > 432 -> {
                    68f
                }
                else -> {
                    width / 6.5f
                }
            }.roundToInt()

            val screenHeightPx = context.resources.displayMetrics.let {
                it.heightPixels / it.density
            }.roundToInt()

            // Keeps the height between 50dp and the screen height in dp, so a 300dp width gives
            // 46, which is raised to 50.
            AdSize(width, heightDp.coerceIn(50, screenHeightPx)).height
        } else {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                51f,
                resources.displayMetrics
            ).toInt()
        }
    }

    init {
        // Kept as the default for when the attribute is absent.
        val previousSize = bannerSize

        val transition = LayoutTransition()
        // A zero duration keeps layout changes immediate, with no visible animation.
        transition.setDuration(0L)
        layoutTransition = transition

        // Runs before the view is attached, so the setter accepts the value; the integer at index
        // 0 is used as an ordinal into SizeType.
        context.obtainStyledAttributes(attrs, R.styleable.PhShimmerBannerAdView).also {
            val value = it.getInt(0, previousSize.ordinal)
            bannerSize = PHAdSize.SizeType.values()[value]
            // The TypedArray must be recycled once it has been read.
            it.recycle()
        }
    }
}
