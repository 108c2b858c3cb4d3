/*
 * Sets loginType to "sms" and clears phone whenever it is invoked.
 */
package com.hh.school.views

val OAuthLoginOnClick: () -> Unit =  {
    loginType = "sms"
    phone = ""
}
