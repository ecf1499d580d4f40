/*
 * Shows a transparent, non-interactive WebView playing a bundled fluid animation page, with the
 * palette and tuning values passed in its asset URL. The page reloads when any of those values
 * change. When explosionPulse changes to a new positive value, the update callback calls the
 * page's CRsplat hook. One WebView is kept for the composable's lifetime and destroyed when it
 * leaves composition.
 */
package com.example.cascadereaction.ui.components

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Full-bleed fluid backdrop, hosted in a non-interactive WebView.
 * Palette/tuning knobs are passed as URL query params. A positive change of
 * [explosionPulse] calls the page's `CRsplat()` JS hook.
 */
@Composable
fun GameFluidBackground(
    explosionPulse: Int,
    palette: String = "rainbow",
    speed: Float = 1f,
    density: Float = 1f,
    swirl: Float = 1f,
    glow: Float = 1f,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Plain holder so updating it does not trigger recomposition
    val lastPulse = remember { intArrayOf(0) }

    // Remembered once and returned by the factory, so recompositions reuse this instance rather
    // than building a new page.
    val webView = remember {
        WebView(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            isClickable = false
            isFocusable = false
            @SuppressLint("SetJavaScriptEnabled")
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webViewClient = WebViewClient()
        }
    }

    val url = remember(palette, speed, density, swirl, glow) {
        "file:///android_asset/fluid/fluid.html?palette=$palette" +
            "&speed=$speed&density=$density&swirl=$swirl&glow=$glow"
    }

    // Keyed on the URL, so changing speed from 1.0 to 1.5 reloads with "speed=1.5", while
    // unchanged values skip reloading.
    LaunchedEffect(url) {
        webView.loadUrl(url)
    }

    AndroidView(
        factory = { webView },
        modifier = modifier.fillMaxSize(),
        update = { view ->
            if (explosionPulse != lastPulse[0]) {
                lastPulse[0] = explosionPulse
                if (explosionPulse > 0) {
                    // The existence check skips the call if the page has not defined CRsplat yet.
                    view.evaluateJavascript("window.CRsplat && window.CRsplat();", null)
                }
            }
        }
    )

    DisposableEffect(Unit) {
        // Releases the WebView when this composable leaves composition.
        onDispose { webView.destroy() }
    }
}
