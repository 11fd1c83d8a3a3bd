/*
 * Builds a full-screen loading view for the OAuth WebView: a background-colored FrameLayout with a
 * horizontal progress bar pinned to the top and a centered spinner with a label. create assembles
 * the views; the host then calls show when a load starts, setProgress as it advances and hide when
 * the page settles. The shared pageSettled flag lets hide act once per show, so extra hide calls
 * do nothing until show resets it.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.elvitec.curo.flightlog.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * root is exposed for the caller to place in its own layout; nothing here attaches it.
 */
class OAuthWebLoadingOverlay private constructor(
    val root: FrameLayout,
    private val topProgress: ProgressBar,
    private val pageSettled: AtomicBoolean
) {
    fun show() {
        // Resetting the flag first is what lets the next hide take effect.
        pageSettled.set(false)
        root.visibility = View.VISIBLE
        topProgress.progress = 0
        topProgress.visibility = View.VISIBLE
    }

    fun setProgress(percent: Int) {
        // Out-of-range input is clamped: 130 becomes 100 and -5 becomes 0.
        val p = percent.coerceIn(0, 100)
        topProgress.progress = p
        // Keep the top bar visible while a load is in progress.
        if (p in 1..99) {
            topProgress.visibility = View.VISIBLE
        }
    }

    fun hide() {
        // compareAndSet lets only the first hide after show set the root GONE.
        if (pageSettled.compareAndSet(false, true)) {
            root.visibility = View.GONE
        }
    }

    companion object {
        /** Accent color for both progress indicators. */
        private const val CORE_ORANGE = "#e85833"

        fun create(activity: Activity): OAuthWebLoadingOverlay {
            val pageSettled = AtomicBoolean(false)

            val root = FrameLayout(activity).apply {
                setBackgroundColor(ContextCompat.getColor(activity, R.color.oauth_web_background))
            }

            // Determinate bar with max 100, matching the range setProgress clamps to.
            val topProgress = ProgressBar(
                activity,
                null,
                android.R.attr.progressBarStyleHorizontal
            ).apply {
                max = 100
                progress = 0
                isIndeterminate = false
                progressTintList = ColorStateList.valueOf(Color.parseColor(CORE_ORANGE))
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.resources.getDimensionPixelSize(R.dimen.oauth_loading_bar_height),
                    Gravity.TOP
                )
            }
            root.addView(topProgress)

            // Indeterminate spinner above the label, centered in root.
            val center = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(
                    ProgressBar(activity).apply {
                        isIndeterminate = true
                        indeterminateTintList =
                            ColorStateList.valueOf(Color.parseColor(CORE_ORANGE))
                    }
                )
                addView(
                    TextView(activity).apply {
                        text = activity.getString(R.string.oauth_preparing_signing)
                        setTextColor(
                            ContextCompat.getColor(activity, R.color.oauth_web_loading_text)
                        )
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        typeface = ResourcesCompat.getFont(activity, R.font.hanken_grotesk_regular)
                        val pad = activity.resources.getDimensionPixelSize(R.dimen.oauth_loading_label_padding)
                        setPadding(pad, pad, pad, 0)
                    }
                )
            }

            root.addView(
                center,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )

            // This same AtomicBoolean is the one show and hide share.
            return OAuthWebLoadingOverlay(root, topProgress, pageSettled)
        }
    }
}
