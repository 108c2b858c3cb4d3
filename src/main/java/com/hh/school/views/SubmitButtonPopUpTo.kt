/*
 * Pop-up options that set inclusive, so the target destination is popped as well.
 */
package com.hh.school.views

import androidx.navigation.PopUpToBuilder

val SubmitButtonPopUpTo: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
