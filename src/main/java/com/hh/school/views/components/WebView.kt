/*
 * Shows a web page inside Compose, with a progress bar above it and a way for the page to upload
 * images. The start address, or an alternate one built from extMsg and count, has its placeholders
 * filled from the stored profile by urlConvert before it loads. The chrome client drives the bar
 * through a float state. When the page asks for files, the chrome client keeps the page's callback
 * and starts the app-wide image launcher; results come back through App.imageResult, whose
 * observer lasts as long as this composable. A certificate error stops the load.
 */
package com.hh.school.views.components

import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Observer
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState
import com.hh.school.MainActivity
import com.hh.school.config.App
import com.hh.school.config.Profile
import com.hh.school.http.API_URL
import com.hh.school.ui.theme.orange

@Composable
fun WebView(
    originalUrl: String,
    extMsg: String = "",
    count: Int = 0,
    modifier: Modifier = Modifier,
) {
    // Placeholders are replaced first, so the state starts with a concrete address.
    val webViewState = rememberWebViewState(url = originalUrl.urlConvert())
    // The alternate page is used only when extMsg is non-empty and count is above zero; otherwise
    // the page stays at originalUrl.
    if (extMsg != "" && count > 0) {
        // The "{phone}" placeholder is filled by urlConvert below. The WebView on screen follows
        // its state's content, so the address is loaded into that same state.
        val url = "${API_URL}app/institutions/xgH5?phone={phone}&type=${extMsg}&count=${count}"
        webViewState.content = WebContent.Url(url.urlConvert())
    }
    val webViewNavigator = rememberWebViewNavigator()
    val currentProgress = remember { mutableFloatStateOf(0f) }
    // Holds the page's waiting file-chooser callback from onShowFileChooser until the image result
    // arrives; null means nothing is waiting.
    var uploadMessage by remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    // Images picked through the launcher are handed back to this page's pending file chooser, once;
    // the observer goes with the page.
    DisposableEffect(Unit) {
        // If no callback is waiting, the safe call drops the result; clearing the callback
        // afterwards makes sure it is answered only once.
        val observer = Observer<List<Uri>> {
            uploadMessage?.onReceiveValue(it.toTypedArray())
            uploadMessage = null
        }
        // The observer follows MainActivity.instance's lifecycle, and onDispose also removes it so
        // that a page which has left the screen gets no more results.
        App.imageResult.observe(MainActivity.instance, observer)
        onDispose { App.imageResult.removeObserver(observer) }
    }

    val client = object : AccompanistWebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling the handler refuses the page on any certificate error instead of going on
            // with it.
            handler?.cancel()
        }
    }
    val chromeClient = object : AccompanistWebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // WebView reports progress from 0 to 100, and dividing by 100 gives the indicator's 0
            // to 1 range; for example, 45 becomes 0.45, and coerceIn clamps anything outside that
            // range.
            currentProgress.floatValue = (newProgress.toFloat() / 100).coerceIn(0f, 1f)
        }
        override fun onShowFileChooser(
            webView: WebView?,
            callback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            // Any earlier callback that is still waiting is replaced by this one.
            uploadMessage = callback
            App.imageResultLauncher.launch("image/*")
            // Returning true tells WebView that the app will answer through the callback itself.
            return true
        }
    }

    // The bar shows only while loading: it is hidden at 0 before any progress and at 1 once the
    // page is done.
    AnimatedVisibility(visible = currentProgress.floatValue > 0f && currentProgress.floatValue < 1f) {
        LinearProgressIndicator(
            progress = currentProgress.floatValue,
            modifier = Modifier.fillMaxWidth(),
            color = orange, //进度条已完成部分颜色
            trackColor = MaterialTheme.colorScheme.background
        )
    }
    // With captureBackPresses on, the back button first moves through page history. Settings in
    // onCreated apply to each newly created WebView, and the object added under "android" can be
    // reached by page scripts until onDispose removes it.
    com.google.accompanist.web.WebView(
        state = webViewState,
        modifier = modifier.fillMaxWidth(),
        captureBackPresses = true,
        navigator = webViewNavigator,
        onCreated = {
            it.settings.userAgentString = "5GAPP_ANDROID"
            it.settings.javaScriptEnabled = true
            it.settings.setGeolocationEnabled(true)
            it.settings.loadWithOverviewMode = true
            it.settings.useWideViewPort = true
            it.settings.setSupportZoom(false)
            it.settings.domStorageEnabled = true
            it.settings.allowFileAccess = true
            it.settings.loadsImagesAutomatically = true
            it.addJavascriptInterface(OnJsInterface(), "android")
        },
        onDispose = { it.removeJavascriptInterface("android") },
        client = client,
        chromeClient = chromeClient
    )
}

private fun String.urlConvert(): String {
    // Without a profile, the phone is empty, so "{phone}" is removed rather than left in the
    // address; for example, "?phone={phone}" with phone 555 becomes "?phone=555".
    val phone = Profile.info?.phone ?: ""
    val id = Profile.info?.id.toString()
    return replace("{phone}", phone).replace("{id}", id)
}
