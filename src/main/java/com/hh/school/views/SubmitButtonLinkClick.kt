/*
 * Handles a tap at a character offset of an annotated string by navigating to the full-screen web
 * route for a "service" or "privacy" link found there.
 */
package com.hh.school.views

import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavHostController

import java.net.URLEncoder

class SubmitButtonLinkClick(private val annotatedString: AnnotatedString, private val router: NavHostController) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // Because start and end both equal offset, only annotations covering that character match.
        // Both tags are checked independently.
        annotatedString.getStringAnnotations(tag = "service", start = offset, end = offset)
            .firstOrNull()?.let {
                // Encoding keeps characters like & or = in the link from breaking the route's
                // query string.
                val url = URLEncoder.encode(it.item)
                router.navigate("web/full?title=用户协议&url=${url}")
            }
        annotatedString.getStringAnnotations(tag = "privacy", start = offset, end = offset)
            .firstOrNull()?.let {
                val url = URLEncoder.encode(it.item)
                router.navigate("web/full?title=隐私协议&url=${url}")
            }
    }
}
