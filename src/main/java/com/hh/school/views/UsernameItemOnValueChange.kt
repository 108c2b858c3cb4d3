/*
 * Stores each new text value it receives into phone, replacing the previous one.
 */
package com.hh.school.views

val UsernameItemOnValueChange: (String) -> Unit = {
        it -> phone = it
}
