/*
 * Flips isAgree between true and false on each invocation.
 */
package com.hh.school.views

val PrivacyToggle: () -> Unit = { isAgree = !isAgree }
