package com.hh.school.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.style.TextAlign

internal object ComposableSingletons {
  object Login {
    internal var `lambda-1`: @Composable (@Composable () -> Unit) -> Unit =
      composableLambdaInstance(-41859997, false, ComposableSingletonsLoginKt1)
        as @Composable (@Composable () -> Unit) -> Unit
      /**
       * Only this object can reassign the lambda, so every caller reuses the same instance.
       */
      private set

    internal var `lambda-2`: @Composable (@Composable () -> Unit) -> Unit =
      composableLambdaInstance(-2081006575, false, ComposableSingletonsLoginKt2)
        as @Composable (@Composable () -> Unit) -> Unit
      private set

    internal var `lambda-3`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(1979839748, false, ComposableSingletonsLoginKt3)
        as @Composable RowScope.() -> Unit
      private set

    internal var `lambda-4`: @Composable () -> Unit =
      composableLambdaInstance(741139253, false, ComposableSingletonsLoginKt4)
        as @Composable () -> Unit
      private set

    internal var `lambda-5`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(-1328269005, false, ComposableSingletonsLoginKt5)
        as @Composable RowScope.() -> Unit
      private set

    internal var `lambda-6`: @Composable () -> Unit =
      composableLambdaInstance(-1900342493, false, ComposableSingletonsLoginKt6)
        as @Composable () -> Unit
      private set

    internal var `lambda-7`: @Composable RowScope.() -> Unit =
      composableLambdaInstance(1137710788, false, ComposableSingletonsLoginKt7)
        as @Composable RowScope.() -> Unit
      private set

    internal var `lambda-8`: @Composable () -> Unit =
      composableLambdaInstance(-511048479, false, ComposableSingletonsLoginKt8)
        as @Composable () -> Unit
      private set

    // Terms-of-service link text
    internal var `lambda-9`: @Composable () -> Unit =
      composableLambdaInstance(878245535, false, @Composable {
        // The primary colour sets this text apart from surrounding text in the secondary colour.
        Text("\u670d\u52a1\u534f\u8bae", color = MaterialTheme.colorScheme.primary)
      }) as @Composable () -> Unit
      private set
  }

  object UserInfo {
    // Text field decoration: shows the nickname placeholder while the nickname is empty
    internal var `lambda-1`: @Composable (@Composable () -> Unit) -> Unit =
      composableLambdaInstance(1583787811, false, @Composable { innerTextField: @Composable () -> Unit ->
        if (nickname == "") {
          // The hint is emitted before innerTextField, so the field is laid out after it and the
          // hint disappears once nickname is non-empty.
          Text(
            "\u8bf7\u8f93\u5165\u6635\u79f0",
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.End
          )
        }
        // The decoration box must always call innerTextField, even while the placeholder is shown;
        // without this call the editable field is not drawn and typing has nothing to display.
        innerTextField()
      }) as @Composable (@Composable () -> Unit) -> Unit
      private set
  }
}
