/*
 * Accept handler: hides the privacy prompt and sets Profile.isAgree to true.
 */
package com.hh.school.views

import com.hh.school.config.Profile

internal val PrivacyAgreeOnClick: () -> Unit = {
    showPrivacy = false
    Profile.isAgree = true
}
