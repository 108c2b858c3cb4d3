/*
 * Navigation options that pop the back stack up to "login", configured by SubmitButtonPopUpTo.
 */
package com.hh.school.views

import androidx.navigation.NavOptionsBuilder

val SubmitButtonNavigate: NavOptionsBuilder.() -> Unit = {
    popUpTo("login", SubmitButtonPopUpTo)
}
