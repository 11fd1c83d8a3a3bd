/*
 * Sets up an Android WebView to host a Cesium flight viewer loaded from bundled assets. The setup
 * applies WebView settings, a touch listener that tracks user navigation, and a chrome client that
 * sends page console output to the debug log. Its WebViewClient injects a script that calls
 * initViewer once a viewer page finishes loading. One AndroidBridge object is registered per
 * WebView and tracked in a weak map, so a later bridge's listeners are copied into the first one
 * instead of being added again. configureCesiumWebView is the full setup path, while
 * reattachCesiumWebView rebinds an existing view and asks the page to prepare for attaching.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import java.util.Locale
import java.util.WeakHashMap

internal const val CESIUM_VIEWER_ASSET_URL = "file:///android_asset/cesium/flight_viewer.html"
internal const val CESIUM_VIEWER_API22_ASSET_URL = "file:///android_asset/cesium/flight_viewer_api22.html"
private const val JS_PREPARE_FOR_ATTACH = "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.prepareForAttach) { window.CuroFlightViewer.prepareForAttach(); } })();"

/**
 * Builds a self-invoking script that does nothing until the page defines CuroFlightViewer, then
 * passes the two tokens and the cached drone model as single-quoted JS literals; a rejected
 * initViewer promise is reported through AndroidBridge.onError when that exists.
 */
private fun buildInitViewerScript(context: Context): String {
  val droneModelByte64 = CesiumDroneModelCache.get(context)

  val ionToken = "CESIUM_ION_ACCESS_TOKEN_PLACEHOLDER"
  val mapboxToken = "MAPBOX_ACCESS_TOKEN_PLACEHOLDER"

  return """
        (function() {
          if (typeof window.CuroFlightViewer === 'undefined') {
            return;
          }
          window.CuroFlightViewer.initViewer('${escapeJsString(ionToken)}', '${escapeJsString(mapboxToken)}', '${escapeJsString(droneModelByte64)}').catch(function(err) {
            if (window.AndroidBridge && window.AndroidBridge.onError) {
              window.AndroidBridge.onError(String(err));
            }
          });
        })();
        """.trimIndent()
}

internal fun mimeTypeForCesiumAsset(assetPath: String): String {
  val fileName = assetPath.substringAfterLast('/').lowercase(Locale.US)
  // The extension comes from the file name only, so a dot in a folder name doesn't count;
  // "models/Drone.GLTF" gives "gltf" and "model/gltf+json", and a name with no dot gives "" and
  // falls to octet-stream.
  return when (fileName.substringAfterLast('.', "")) {
    "html" -> "text/html"
    "css" -> "text/css"
    "js" -> "application/javascript"
    "json" -> "application/json"
    "gltf" -> "model/gltf+json"
    "svg" -> "image/svg+xml"
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "gif" -> "image/gif"
    "wasm" -> "application/wasm"
    "xml" -> "application/xml"
    else -> "application/octet-stream"
  }
}

private fun createCesiumWebViewClient(context: Context): WebViewClient {
  return object : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(
      view: WebView?,
      url: String?,
    ): WebResourceResponse? = super.shouldInterceptRequest(view, url)

    override fun shouldInterceptRequest(
      view: WebView?,
      request: WebResourceRequest?,
    ): WebResourceResponse? = super.shouldInterceptRequest(view, request)

    override fun onPageFinished(view: WebView?, url: String?) {
      CesiumFlightMapDebug.log("WebView onPageFinished url=$url")
      // Only the two viewer pages get the init script; any other URL is just logged.
      if (!isCesiumViewerAssetUrl(url)) return
      view?.evaluateJavascript(buildInitViewerScript(context), null)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
      CesiumFlightMapDebug.logError(
        "WebView onReceivedError url=${request?.url} code=${error?.errorCode} desc=${error?.description}",
      )
    }
  }
}

/**
 * Weak keys let an entry go once its WebView is no longer referenced; the value is the bridge
 * object actually added to that view.
 */
private val injectedCesiumBridges = WeakHashMap<WebView, CesiumFlightMapBridge>()

/**
 * Adds the interface only the first time a view is seen; a different bridge passed later has its
 * listeners copied into the registered object, and passing the same instance again does nothing.
 */
fun installCesiumJavascriptBridge(webView: WebView, bridge: CesiumFlightMapBridge) {
  val existing = injectedCesiumBridges[webView]
  if (existing == null) {
    webView.addJavascriptInterface(bridge, "AndroidBridge")
    injectedCesiumBridges[webView] = bridge
  } else if (existing !== bridge) {
    existing.copyListenersFrom(bridge)
  }
}

fun configureCesiumWebViewClients(webView: WebView, bridge: CesiumFlightMapBridge) {
  installCesiumJavascriptBridge(webView, bridge)
  val context = webView.context
  // The client keeps the WebView's context, which the init script needs to read the drone model
  // cache.
  webView.webViewClient = createCesiumWebViewClient(context)
}

fun reattachCesiumWebView(
  webView: WebView,
  bridge: CesiumFlightMapBridge,
  touchTracker: CesiumMapTouchTracker,
) {
  installCesiumJavascriptBridge(webView, bridge)
  attachCesiumTouchListener(webView, touchTracker)
  // Settings and clients are left as they are here; the page runs prepareForAttach only if it
  // defines that function.
  webView.evaluateJavascript(JS_PREPARE_FOR_ATTACH, null)
}

fun configureCesiumWebView(
  webView: WebView,
  bridge: CesiumFlightMapBridge,
  touchTracker: CesiumMapTouchTracker,
  onCreated: (WebView) -> Unit = {},
) {
  webView.layoutParams = ViewGroup.LayoutParams(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT,
  )
  webView.settings.apply {
    javaScriptEnabled = true
    domStorageEnabled = true
    allowFileAccess = true
    allowContentAccess = true
    allowFileAccessFromFileURLs = true
    allowUniversalAccessFromFileURLs = false
    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    cacheMode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      WebSettings.LOAD_NO_CACHE
    } else {
      WebSettings.LOAD_CACHE_ELSE_NETWORK
    }
    setSupportZoom(false)
    builtInZoomControls = false
  }
  webView.setBackgroundColor(0xFF141314.toInt())
  webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
  attachCesiumTouchListener(webView, touchTracker)
  webView.webChromeClient = object : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
      consoleMessage?.let { message ->
        CesiumFlightMapDebug.log(
          "[chromium] ${message.message()} (${message.sourceId()}:${message.lineNumber()})",
        )
      }
      // Returning true marks the message as handled by this logger.
      return true
    }

    override fun getDefaultVideoPoster(): Bitmap? = null
  }
  // Bridge and client are installed last, so onCreated receives a fully configured view.
  configureCesiumWebViewClients(webView, bridge)
  onCreated(webView)
}

fun attachCesiumTouchListener(webView: WebView, touchTracker: CesiumMapTouchTracker) {
  // One Runnable instance lets a new ACTION_DOWN cancel a pending reset; lifting and touching
  // again within 280 ms keeps isUserNavigating true throughout.
  val resetNavigating = Runnable { touchTracker.isUserNavigating.value = false }
  webView.setOnTouchListener { _, event ->
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        webView.removeCallbacks(resetNavigating)
        touchTracker.isUserNavigating.value = true
      }
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL,
      -> webView.postDelayed(resetNavigating, 280)
    }
    // Returning false leaves the touch for the WebView to handle as normal.
    false
  }
}

/**
 * API 22 and below get the separate viewer page; sdkInt can be passed to pick one explicitly.
 */
internal fun cesiumViewerAssetUrl(sdkInt: Int = Build.VERSION.SDK_INT): String {
  return if (sdkInt < Build.VERSION_CODES.M) {
    CESIUM_VIEWER_API22_ASSET_URL
  } else {
    CESIUM_VIEWER_ASSET_URL
  }
}

internal fun isCesiumViewerAssetUrl(url: String?): Boolean =
  url == CESIUM_VIEWER_ASSET_URL || url == CESIUM_VIEWER_API22_ASSET_URL

private fun escapeJsString(value: String): String {
  // Backslashes are doubled first so the ones added before quotes aren't doubled again; a'b
  // becomes a\'b.
  return value
    .replace("\\", "\\\\")
    .replace("'", "\\'")
}

private const val CESIUM_ASSET_URL_PREFIX = "file:///android_asset/cesium/"

/**
 * Returns null, so the WebView loads normally, for non-Cesium URLs, HTML pages and failed opens.
 */
internal fun interceptCesiumAssetRequest(context: Context, url: String?): WebResourceResponse? {
  if (url.isNullOrBlank() || !url.startsWith(CESIUM_ASSET_URL_PREFIX)) {
    return null
  }
  // ".../cesium/Workers/x.js?v=2#a" becomes "cesium/Workers/x.js", which is served as
  // application/javascript in UTF-8.
  val assetPath = url.removePrefix("file:///android_asset/").substringBefore('?').substringBefore('#')
  if (assetPath.endsWith(".html")) {
    return null
  }
  return try {
    val mimeType = mimeTypeForCesiumAsset(assetPath)
    // Images and wasm are binary, so they get no text encoding.
    val encoding = if (mimeType.startsWith("image/") || mimeType == "application/wasm") null else "UTF-8"
    WebResourceResponse(mimeType, encoding, context.assets.open(assetPath))
  } catch (e: Exception) {
    CesiumFlightMapDebug.logError("Cesium asset miss $assetPath: ${e.message}")
    null
  }
}
