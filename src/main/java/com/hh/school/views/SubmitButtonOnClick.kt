/*
 * A click callback with an empty body, so invoking it does nothing.
 */
package com.hh.school.views

val SubmitButtonOnClick: () -> Unit = { }
