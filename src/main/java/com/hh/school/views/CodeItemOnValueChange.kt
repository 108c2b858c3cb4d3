/*
 * Stores each new text value it receives into code, replacing the previous one.
 */
package com.hh.school.views

val CodeItemOnValueChange: (String) -> Unit = {
        it -> code = it
}
