/*
 * A stateless object of static helpers, each wrapping one Android platform call: building
 * notification channels, render nodes and editor-bounds builders, casting objects to platform
 * interfaces, reading a dialog's back-press dispatcher, and setting color mode or display-cutout
 * layout fields. Every input comes from the caller, and nothing is kept between calls.
 */
package androidx.activity

import android.app.NotificationChannel
import android.content.res.Configuration
import android.graphics.RenderNode
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowManager
import android.view.inputmethod.EditorBoundsInfo
import android.widget.ThemedSpinnerAdapter
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    /**
     * JvmStatic lets Java callers invoke these as plain static methods, without going through the
     * object instance.
     */
    @JvmStatic
    fun m(str: String?, charSequence: CharSequence?, i: Int): NotificationChannel {
        return NotificationChannel(str, charSequence, i)
    }

    @JvmStatic
    fun m(str: String?): RenderNode {
        return RenderNode(str)
    }

    @JvmStatic
    fun m(obj: Any?): WindowInsetsAnimationControlListener? {
        // The nullable cast returns null for null input but throws ClassCastException for a
        // non-null object of another type.
        return obj as WindowInsetsAnimationControlListener?
    }

    @JvmStatic
    fun m(): EditorBoundsInfo.Builder {
        return EditorBoundsInfo.Builder()
    }

    @JvmStatic
    fun castToThemedSpinnerAdapter(obj: Any?): ThemedSpinnerAdapter? {
        return obj as ThemedSpinnerAdapter?
    }

    @JvmStatic
    fun castToOnBackInvokedCallback(obj: Any?): OnBackInvokedCallback? {
        return obj as OnBackInvokedCallback?
    }

    @JvmStatic
    fun m(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun m(configuration: Configuration, i: Int) {
        configuration.colorMode = i
    }

    @JvmStatic
    fun m(layoutParams: WindowManager.LayoutParams, i: Int) {
        layoutParams.layoutInDisplayCutoutMode = i
    }

    @JvmStatic
    fun isThemedSpinnerAdapter(obj: Any?): Boolean {
        // Null yields false here, while the casts above pass null through unchanged.
        return obj is ThemedSpinnerAdapter
    }
}
