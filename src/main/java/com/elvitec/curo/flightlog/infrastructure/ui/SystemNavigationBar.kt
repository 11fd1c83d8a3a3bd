/*
 * Extension helpers for full-screen display. findActivity walks a Context's wrapper chain to reach
 * its hosting Activity, and hideSystemNavigationBar hands the Activity's window to
 * hideSystemBarsImmersive. That function combines the AndroidX insets-controller calls with the
 * older systemUiVisibility flags.
 */
package com.elvitec.curo.flightlog.infrastructure.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Follows baseContext through nested ContextWrappers and returns the first Activity it finds, or
 * null if the chain ends at a non-Activity context.
 */
fun Context.findActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return context as? Activity
}

fun Activity.hideSystemNavigationBar() {
    window.hideSystemBarsImmersive()
}

/**
 * Draws edge-to-edge, hides the system bars (shown transiently on swipe), extends into the
 * display cutout on P+ and also sets the legacy immersive-sticky flags.
 */
fun Window.hideSystemBarsImmersive() {
    // Letting content lay out behind the system bars is what makes the hidden-bar space usable
    // rather than left blank.
    WindowCompat.setDecorFitsSystemWindows(this, false)

    val controller = WindowCompat.getInsetsController(this, decorView)
    controller.hide(WindowInsetsCompat.Type.systemBars())
    controller.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val attrs = attributes
        attrs.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // Assigning the params back through the attributes setter lets the window apply the new
        // cutout mode.
        attributes = attrs
    }

    // These flags are reapplied on every call alongside the controller settings, which covers
    // platforms where only the legacy flags take effect.
    @Suppress("DEPRECATION")
    decorView.systemUiVisibility =
        android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or
            android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}
