package com.elvitec.curo.flightlog.infrastructure.auth

import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Fits hosted-auth pages (`.account-pages`) into the Android WebView viewport using scale.
 *
 * Strategy:
 * 1. Measure full content size (including overflow).
 * 2. Lock `.account-pages` to exact viewport dimensions.
 * 3. Apply `scale = min(viewW / contentW, viewH / contentH, 1)` via CSS transform on `.container`.
 *    This shrinks all content proportionally so everything fits.
 * 4. When a field gains focus, lift content via translateY if it overlaps the keyboard zone,
 *    keeping the scale intact.
 * 5. [installRevealBridge] fades the WebView in only after the fit pass completes — see
 *    [applyAndReveal].
 */
internal object OAuthWebViewViewportFix {

    /** JS → native callback after the first viewport fit pass (used to reveal the WebView). */
    private const val BRIDGE_NAME = "CuroOAuthBridge"

    /** Minimum viewport height change (px) that counts as keyboard open or close. */
    private const val KEYBOARD_HEIGHT_THRESHOLD_PX = 48

    /** Short delay for IME / viewport to settle before lifting a focused field. */
    private const val LIFT_RETRY_DELAY_MS = 120L
    private const val LIFT_RETRY_DELAY_LONG_MS = 320L

    /**
     * Each evaluation defines these functions again, so state that must survive between
     * evaluations lives on window: the scale, the lift and the focus-hook flag. The fit writes the
     * style twice. The first pass lets .account-pages size to its content so the measurement is
     * not clipped, and the second pass locks it to the viewport and centres it. For example, a
     * 360x640 view with 400x800 content gives min(0.9, 0.8, 1) = 0.8. The cap of 1 means content
     * is never enlarged, and the floor of 1 on the size avoids dividing by zero. The lift is
     * divided by scale because translateY sits inside the scale, so 40px of overflow at scale 0.8
     * becomes translateY(50px) and moves the field up 40px on screen.
     */
    private val viewportJs: String = """
        function curoOAuthApplyTransform(){
          try {
            var mount = document.querySelector('.account-pages');
            if (!mount) return;
            var content = mount.querySelector('.container') || mount;
            var scale = window.__curoOAuthScale || 1;
            var translateY = window.__curoOAuthTranslateY || 0;
            content.style.setProperty(
              'transform',
              'scale(' + scale + ') translateY(-' + translateY + 'px)',
              'important'
            );
            content.style.setProperty('transform-origin', 'center center', 'important');
            content.style.setProperty('flex-shrink', '0', 'important');
          } catch (e) {}
        }

        function curoOAuthFit(){
          try {
            var viewW = window.innerWidth;
            var viewH = window.innerHeight;
            var style = document.getElementById('curo-android-oauth-viewport-fix');
            if (!style) {
              style = document.createElement('style');
              style.id = 'curo-android-oauth-viewport-fix';
              (document.head || document.documentElement).appendChild(style);
            }

            style.textContent =
              'html, body { margin:0!important;padding:0!important;overflow:hidden!important;' +
              'width:' + viewW + 'px!important;height:' + viewH + 'px!important; }' +
              '.account-pages { height:auto!important;min-height:0!important;width:' + viewW + 'px!important;' +
              'align-items:flex-start!important;justify-content:flex-start!important;overflow:visible!important; }';

            var mount = document.querySelector('.account-pages');
            if (!mount) {
              window.scrollTo(0, 0);
              return false;
            }
            var content = mount.querySelector('.container') || mount;
            var rect = content.getBoundingClientRect();
            var contentW = Math.max(content.scrollWidth, rect.width, 1);
            var contentH = Math.max(content.scrollHeight, rect.height, 1);
            var scale = Math.min(viewW / contentW, viewH / contentH, 1);

            window.__curoOAuthScale = scale;
            window.__curoOAuthTranslateY = 0;

            style.textContent =
              'html, body { margin:0!important;padding:0!important;overflow:hidden!important;' +
              'width:' + viewW + 'px!important;height:' + viewH + 'px!important; }' +
              '.account-pages { width:' + viewW + 'px!important;height:' + viewH + 'px!important;min-height:0!important;' +
              'display:flex!important;align-items:center!important;justify-content:center!important;' +
              'overflow:hidden!important;padding:0!important;box-sizing:border-box!important; }';

            curoOAuthApplyTransform();
            window.scrollTo(0, 0);
            return true;
          } catch (e) {
            return false;
          }
        }

        function curoOAuthLiftFocused(){
          try {
            var scale = window.__curoOAuthScale;
            if (!scale) return false;

            var el = document.activeElement;
            if (!el || el === document.body || el === document.documentElement) return false;

            var viewH = window.innerHeight;
            var rect = el.getBoundingClientRect();
            var padding = 20;
            var overflow = rect.bottom - (viewH - padding);
            window.__curoOAuthTranslateY = overflow > 0 ? (overflow / scale) : 0;
            curoOAuthApplyTransform();
            return true;
          } catch (e) {
            return false;
          }
        }

        function curoOAuthInstallFocusLift(){
          if (window.__curoOAuthFocusHooked) return;
          window.__curoOAuthFocusHooked = true;
          document.addEventListener('focusin', function() {
            setTimeout(curoOAuthLiftFocused, 50);
            setTimeout(curoOAuthLiftFocused, 250);
          }, true);
        }
        """

    /**
     * Every fit resets the lift to 0, so any keyboard offset is cleared.
     */
    private val fitQuietScript: String =
        """
        (function(){
          $viewportJs
          curoOAuthFit();
        })();
        """

    /**
     * Lifts the focused field by the current overflow without re-running the fit.
     * Used when the IME opens.
     */
    private val liftFocusedScript: String =
        """
        (function(){
          $viewportJs
          curoOAuthLiftFocused();
        })();
        """

    /**
     * The page fits now and again after two animation frames so late layout has settled before
     * done() reveals it. If the bridge is absent, only the delayed fallback in applyAndReveal
     * reveals the WebView.
     */
    private val fitAndRevealScript: String =
        """
        (function(){
          $viewportJs
          function done() {
            if (window.$BRIDGE_NAME && $BRIDGE_NAME.onViewportFitComplete) {
              $BRIDGE_NAME.onViewportFitComplete();
            }
          }
          curoOAuthInstallFocusLift();
          curoOAuthFit();
          requestAnimationFrame(function() {
            curoOAuthFit();
            requestAnimationFrame(function() {
              curoOAuthFit();
              done();
            });
          });
        })();
        """

    /** Registers the JS bridge used by [applyAndReveal] to fade the WebView in. */
    fun installRevealBridge(
        webView: WebView,
        onReveal: () -> Unit,
    ) {
        webView.addJavascriptInterface(
            object {
                // Without this annotation the method is not callable from JS.
                @JavascriptInterface
                fun onViewportFitComplete() {
                    // Bridge calls arrive off the UI thread, so the reveal is posted back to it.
                    webView.post(onReveal)
                }
            },
            BRIDGE_NAME,
        )
    }

    /** Scroll lock + scale fit without focus lift or reveal bookkeeping. */
    fun applyQuiet(webView: WebView) {
        // Without JavaScript the script cannot run, so the call is skipped.
        if (!webView.settings.javaScriptEnabled) return
        webView.evaluateJavascript(fitQuietScript, null)
    }

    /** Lifts the focused field above the keyboard safe zone. */
    fun liftFocusedField(webView: WebView) {
        if (!webView.settings.javaScriptEnabled) return
        webView.evaluateJavascript(liftFocusedScript, null)
    }

    /** Lifts now and again after two short delays. */
    fun liftFocusedFieldWithRetry(webView: WebView) {
        liftFocusedField(webView)
        // These run 120ms and 320ms after the immediate lift, to catch the IME and viewport
        // settling late.
        webView.postDelayed({ liftFocusedField(webView) }, LIFT_RETRY_DELAY_MS)
        webView.postDelayed({ liftFocusedField(webView) }, LIFT_RETRY_DELAY_LONG_MS)
    }

    /** Installs the focus lift, fits the page and reveals the WebView once the fit has run. */
    fun applyAndReveal(webView: WebView) {
        // With JavaScript off the bridge can never fire, so the WebView is shown at once with no
        // fade.
        if (!webView.settings.javaScriptEnabled) {
            webView.post { webView.alpha = 1f }
            return
        }
        webView.evaluateJavascript(fitAndRevealScript, null)

        // Fallback reveal in case the bridge callback never arrives.
        webView.postDelayed({ if (webView.alpha < 1f) reveal(webView) }, 800L)
    }

    /**
     * Re-fits after width changes and keyboard close; keyboard open is handled by
     * [liftFocusedFieldWithRetry] instead.
     */
    fun attachLayoutRefit(webView: WebView) {
        var lastWidth = 0
        var lastHeight = 0
        webView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            if (view.alpha < 1f) return@addOnLayoutChangeListener
            if (view.width <= 0 || view.height <= 0) return@addOnLayoutChangeListener
            val previousWidth = lastWidth
            val previousHeight = lastHeight
            lastWidth = view.width
            lastHeight = view.height
            // The first visible layout only records a baseline.
            if (previousWidth <= 0 || previousHeight <= 0) return@addOnLayoutChangeListener

            val widthChanged = view.width != previousWidth
            // This is positive when the view shrinks. For example, 1800 to 1100 gives 700 > 48,
            // which counts as keyboard shown. Changes within ±48px do nothing.
            val heightShrink = previousHeight - view.height
            // A width change such as rotation takes precedence and always re-fits, whatever the
            // height did.
            val keyboardShown = !widthChanged && heightShrink > KEYBOARD_HEIGHT_THRESHOLD_PX
            val keyboardHidden = !widthChanged && heightShrink < -KEYBOARD_HEIGHT_THRESHOLD_PX

            when {
                widthChanged -> applyQuiet(webView)
                keyboardShown -> liftFocusedFieldWithRetry(webView)
                keyboardHidden -> applyQuiet(webView)
            }
        }
    }

    /**
     * Hiding here puts the layout listener to sleep until the next reveal, and lets applyAndReveal
     * fade in from 0.
     */
    fun prepareForNavigation(webView: WebView) {
        webView.animate().cancel()
        webView.alpha = 0f
    }

    /** Fades the (already-fitted) WebView in. Single fast pass — avoid stacked animators. */
    fun reveal(
        webView: WebView,
        durationMs: Long = 120L,
    ) {
        // Cancelling first keeps only one alpha animator running.
        webView.animate().cancel()
        webView.animate()
            .alpha(1f)
            .setDuration(durationMs)
            .start()
    }
}
