/*
 * Holds the composable lambdas used by the login and user-info screens as single shared instances
 * inside objects, so each is created once per process. Each is wrapped by composableLambdaInstance
 * under its own integer key. Fields typed with an inner-content parameter act as text-field
 * decoration boxes, and RowScope ones fill button rows. Private setters keep them read-only
 * outside the object.
 */
package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.style.TextAlign

internal object ComposableSingletons {
  object Login {
    /**
     * The cast turns the wrapped lambda back into the plain composable function type that callers
     * invoke, and the integer key tells the groups apart.
     */
    internal var usernameItemDecoration: @Composable (@Composable () -> Unit) -> Unit =
      composableLambdaInstance(-41859997, false, UsernameItemDecoration)
        as @Composable (@Composable () -> Unit) -> Unit
      private set

    internal var codeItemDecoration: @Composable (@Composable () -> Unit) -> Unit =
      composableLambdaInstance(-2081006575, false, CodeItemDecoration)
        as @Composable (@Composable () -> Unit) -> Unit
      private set

    /**
     * The RowScope receiver lets this label be passed directly as a button's row content.
     */
    internal var codeButtonLabel: @Composable RowScope.() -> Unit =
      composableLambdaInstance(1979839748, false, CodeButtonLabel)
        as @Composable RowScope.() -> Unit
      private set

    internal var privacyCheckIcon: @Composable () -> Unit =
      composableLambdaInstance(741139253, false, PrivacyCheckIcon)
        as @Composable () -> Unit
      private set

    internal var privacyAgreeLabel: @Composable RowScope.() -> Unit =
      composableLambdaInstance(-1328269005, false, PrivacyAgreeLabel)
        as @Composable RowScope.() -> Unit
      private set

    internal var privacyAgreeButton: @Composable () -> Unit =
      composableLambdaInstance(-1900342493, false, PrivacyAgreeButton)
        as @Composable () -> Unit
      private set

    internal var privacyRejectLabel: @Composable RowScope.() -> Unit =
      composableLambdaInstance(1137710788, false, PrivacyRejectLabel)
        as @Composable RowScope.() -> Unit
      private set

    internal var privacyRejectButton: @Composable () -> Unit =
      composableLambdaInstance(-511048479, false, PrivacyRejectButton)
        as @Composable () -> Unit
      private set

    // Terms-of-service link text
    internal var serviceLinkText: @Composable () -> Unit =
      composableLambdaInstance(878245535, false, @Composable {
        // Drawn in the theme's primary color so it stands apart from surrounding text.
        Text("\u670d\u52a1\u534f\u8bae", color = MaterialTheme.colorScheme.primary)
      }) as @Composable () -> Unit
      private set
  }

  object UserInfo {
    // Text field decoration: shows the nickname placeholder while the nickname is empty
    internal var nicknameDecoration: @Composable (@Composable () -> Unit) -> Unit =
      composableLambdaInstance(1583787811, false, @Composable { innerTextField: @Composable () -> Unit ->
        if (nickname == "") {
          // End-aligned, so the hint sits on the same side as the entered text would.
          Text(
            "\u8bf7\u8f93\u5165\u6635\u79f0",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.End
          )
        }
        // Called on every path, so the editable field stays composed whether or not the hint is
        // shown.
        innerTextField()
      }) as @Composable (@Composable () -> Unit) -> Unit
      private set
  }
}
