/*
 * Reject handler: hides the privacy prompt and leaves Profile.isAgree unchanged.
 */
package com.hh.school.views

internal val PrivacyRejectOnClick: () -> Unit = {
    showPrivacy = false
}
