/*
 * Sets loginType to "oauth" and clears both phone and code.
 */
package com.hh.school.views

val SmsLoginOnClick: () -> Unit =  {
    loginType = "oauth"
    phone = ""
    code = ""
}
