/*
 * Builds two font families from app assets under fonts/ and keeps them for later use. install must
 * run before heading or body is read; either getter fails with IllegalStateException until its
 * family is set. Each family holds five weights, Light through Bold, all in normal style only.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.theme

import android.content.Context
import android.content.res.AssetManager
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Font families cho Curo shell.
 * Bai Jamjuree (heading) + Hanken Grotesk (body).
 */
internal object CuroFontFamilies {

    /**
     * Prefixed to every file name, giving paths such as fonts/BaiJamjuree-Bold.ttf.
     */
    private const val ASSET_DIR = "fonts/"

    /**
     * Volatile so that a family written inside the lock is visible to threads that read it on the
     * unlocked fast path or through the getters.
     */
    @Volatile
    private var headingFamily: FontFamily? = null

    @Volatile
    private var bodyFamily: FontFamily? = null

    /**
     * Goi 1 lan truoc khi su dung font. Thread-safe pattern: volatile
     * double-check + synchronized, tranh init trung lap khi nhieu luong
     * cung goi.
     */
    fun install(context: Context) {
        // Fast path: once both families are set, later calls return without taking the lock.
        if (headingFamily != null && bodyFamily != null) return
        // The fonts keep this AssetManager, which is the application's rather than the caller's
        // own context's.
        val assets = context.applicationContext.assets
        synchronized(this) {
            // Checked again under the lock because another thread may have finished setup while
            // this one waited; if either family is missing, both are rebuilt.
            if (headingFamily == null || bodyFamily == null) {
                headingFamily = baiJamjuree(assets)
                bodyFamily = hankenGrotesk(assets)
            }
        }
    }

    val heading: FontFamily
        get() = checkNotNull(headingFamily) {
            "CuroFontFamilies.install() chua chay"
        }

    val body: FontFamily
        get() = checkNotNull(bodyFamily) {
            "CuroFontFamilies.install() chua chay"
        }

    private fun baiJamjuree(assets: AssetManager) = FontFamily(
        assetFont(assets, path = "BaiJamjuree-Light.ttf", weight = FontWeight.Light),
        assetFont(assets, path = "BaiJamjuree-Regular.ttf", weight = FontWeight.Normal),
        assetFont(assets, path = "BaiJamjuree-Medium.ttf", weight = FontWeight.Medium),
        assetFont(assets, path = "BaiJamjuree-SemiBold.ttf", weight = FontWeight.SemiBold),
        assetFont(assets, path = "BaiJamjuree-Bold.ttf", weight = FontWeight.Bold),
    )

    private fun hankenGrotesk(assets: AssetManager) = FontFamily(
        assetFont(assets, path = "HankenGrotesk-Light.ttf", weight = FontWeight.Light),
        assetFont(assets, path = "HankenGrotesk-Regular.ttf", weight = FontWeight.Normal),
        assetFont(assets, path = "HankenGrotesk-Medium.ttf", weight = FontWeight.Medium),
        assetFont(assets, path = "HankenGrotesk-SemiBold.ttf", weight = FontWeight.SemiBold),
        assetFont(assets, path = "HankenGrotesk-Bold.ttf", weight = FontWeight.Bold),
    )

    /**
     * Font nap tu thu muc asset `fonts/`.
     */
    private fun assetFont(
        assets: AssetManager,
        path: String,
        weight: FontWeight,
    ): Font = Font(
        path = ASSET_DIR + path,
        assetManager = assets,
        weight = weight,
        style = FontStyle.Normal,
    )
}
