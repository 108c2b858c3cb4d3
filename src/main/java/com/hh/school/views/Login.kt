/*
 * Builds the login screen in Jetpack Compose. The screen stacks a header image, either the
 * SMS-code form or the one-tap form, an agreement row, a submit button and a bottom image. Mode,
 * form fields and agreement flags are file-level Compose state, so every composable here reads and
 * writes them directly and they persist for the life of the process. UserViewModel supplies
 * loading and login flags as LiveData. Submitting checks the phone, then the code (SMS mode only),
 * then agreement, and calls model.login or the one-tap helper. When isLogin turns true, the fields
 * are cleared and the screen navigates to home.
 */
package com.hh.school.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.hh.school.R
import com.hh.school.common.ATAuth
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.ui.theme.orange
import com.hh.school.viewModels.UserViewModel
import java.net.URLEncoder

/**
 * Kept at file level so the one-tap helper outlives recompositions of this screen. SubmitButton
 * rebuilds it only when its viewModel is not the current model.
 */
private var atAuth: ATAuth? = null
/**
 * Picks the form LoginScreen draws, either "sms" or "oauth"; any other value draws neither form.
 * It is also read at submit time to choose the login path.
 */
internal var loginType by mutableStateOf("sms")

/**
 * Shared by both forms: UsernameItem edits it, and CodeItem and SubmitButton read it. It is
 * cleared after a successful login.
 */
internal var phone by mutableStateOf("")
/**
 * Edited only in the SMS form. SubmitButton requires it to be non-empty only when loginType is
 * "sms".
 */
internal var code by mutableStateOf("")

/**
 * Must be true before SubmitButton will submit. The radio icon in Privacy and the dialog's confirm
 * button set it; nothing here writes it back to Profile.
 */
internal var isAgree by mutableStateOf(false)
/**
 * Drives the agreement dialog inside SubmitButton. It is set on first composition when
 * Profile.isAgree is false, and again on a submit made without agreement.
 */
internal var showPrivacy by mutableStateOf(false)

@Composable
fun LoginScreen() {
  val model = viewModel<UserViewModel>()

  // Keyed on Unit, so the check runs once each time the screen enters composition, not on every
  // recomposition.
  LaunchedEffect(Unit) { if (!Profile.isAgree) showPrivacy = true }

  Surface(
    modifier = Modifier.fillMaxSize(),
    color = MaterialTheme.colorScheme.background
  ) {
    Column(
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Header()
      // Both forms include SubmitButton and Privacy, so the dialog and the navigation effect exist
      // in either mode.
      when (loginType) {
        "oauth" -> { OAuthLogin(model) }
        "sms" -> { SmsLogin(model) }
      }
      // The weighted spacer takes all remaining height, which pushes Bottom to the foot of the
      // screen.
      Spacer(Modifier.fillMaxWidth().weight(1f))
      Bottom()
    }
  }
}

@Composable
private fun Header() {
  Box(
    modifier = Modifier.fillMaxWidth(),
    contentAlignment = Alignment.Center
  ) {
    Image(
      painter = painterResource(R.drawable.login_bg),
      contentDescription = null,
      modifier = Modifier.fillMaxWidth(),
      contentScale = ContentScale.FillWidth
    )
    Image(
      painter = painterResource(R.drawable.login_logo),
      contentDescription = null,
      contentScale = ContentScale.FillWidth
    )
  }
}

@Composable
private fun OAuthLogin(
  model: UserViewModel
) {
  Column(
    modifier = Modifier.padding(50.dp),
    horizontalAlignment = Alignment.Start
  ) {
    UsernameItem()
    Spacer(Modifier.fillMaxWidth().height(25.dp))
  }
  SubmitButton(model)
  Privacy()

  // Setting loginType recomposes LoginScreen into the SMS form. The typed phone number stays
  // because it is file-level state.
  Text(
    text = "其他方式登录",
    modifier = Modifier.padding(top = 40.dp).clickable { loginType = "sms" },
    color = MaterialTheme.colorScheme.tertiary,
    fontSize = MaterialTheme.typography.bodyMedium.fontSize
  )
}

@Composable
private fun SmsLogin(
  model: UserViewModel
) {
  Column(
    modifier = Modifier.padding(50.dp),
    horizontalAlignment = Alignment.Start
  ) {
    UsernameItem()
    Spacer(Modifier.fillMaxWidth().height(25.dp))
    CodeItem(model)
  }
  SubmitButton(model)
  Privacy()

  Text(
    text = "一键登录",
    modifier = Modifier.padding(top = 40.dp).clickable { loginType = "oauth" },
    color = MaterialTheme.colorScheme.tertiary,
    fontSize = MaterialTheme.typography.bodyMedium.fontSize
  )
}

@Composable
private fun UsernameItem() {
  Row(
    modifier = Modifier.padding(bottom = 13.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Image(
      painter = painterResource(R.drawable.icon_phone),
      contentDescription = null,
      modifier = Modifier.width(14.dp).padding(horizontal = 2.dp),
      contentScale = ContentScale.FillWidth
    )
    BasicTextField(
      value = phone,
      onValueChange = { phone = it },
      modifier = Modifier.padding(start = 15.dp).weight(1f),
      textStyle = TextStyle(
        color = MaterialTheme.colorScheme.primary,
        fontSize = MaterialTheme.typography.bodyMedium.fontSize
      ),
      singleLine = true,
      decorationBox = UsernameItemDecoration
    )
  }
  Divider(
    color = MaterialTheme.colorScheme.onSurface
  )
}

@Composable
private fun CodeItem(
  model: UserViewModel
) {
  // Observed without an initial value. The !! reads below require the model to have already set
  // isCodeLoading when this first composes.
  val isCodeLoading = model.isCodeLoading.observeAsState()
  // The loading indicator is requested during composition for as long as the code request is in
  // flight.
  if (isCodeLoading.value!!) {
    Util.loading("获取验证码中")
  }

  Row(
    verticalAlignment = Alignment.CenterVertically
  ) {
    Image(
      painter = painterResource(R.drawable.icon_password),
      contentDescription = null,
      modifier = Modifier.width(14.dp),
      contentScale = ContentScale.FillWidth
    )
    BasicTextField(
      value = code,
      onValueChange = {
        code = it
      },
      modifier = Modifier.padding(start = 15.dp).weight(1f),
      textStyle = TextStyle(
        color = MaterialTheme.colorScheme.primary,
        fontSize = MaterialTheme.typography.bodyMedium.fontSize
      ),
      singleLine = true,
      decorationBox = CodeItemDecoration
    )

    // Taps are ignored while a code request is pending, so no duplicate requests go out. An empty
    // phone shows a toast instead of requesting a code.
    TextButton(onClick = {
      if (isCodeLoading.value!!) return@TextButton
      phone.apply {
        if (this != "") model.getCode(this)
        else Util.toast("手机号码不能为空")
      }
    }) {
      Text(
        text = "获取验证码",
        style = MaterialTheme.typography.bodyMedium
      )
    }
  }
  Divider(
    color = MaterialTheme.colorScheme.onSurface
  )
}

@Composable
private fun Privacy() {
  val router = Router.nav()

  // Each agreement title is wrapped in a string annotation carrying its URL. The click handler
  // maps a tapped character offset back to the annotation covering it.
  val string = buildAnnotatedString {
    withStyle(SpanStyle(color = MaterialTheme.colorScheme.tertiary)) {
      append("我已阅读并同意")
    }
    // Only text appended between this push and the matching pop carries the annotation, so the
    // plain text around it is not clickable.
    pushStringAnnotation(
      tag = "service",
      annotation = "https://api.campus-app.example/service.html"
    )
    withStyle(SpanStyle(color = orange)) {
      append("《用户协议》")
    }
    pop()

    withStyle(SpanStyle(color = MaterialTheme.colorScheme.tertiary)) {
      append("和")
    }

    pushStringAnnotation(
      tag = "privacy",
      annotation = "https://api.campus-app.example/privacy.html"
    )
    withStyle(SpanStyle(color = orange)) {
      append("《隐私协议》")
    }
    pop()
  }

  Row(
    modifier = Modifier.padding(top = 20.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Only toggles agreement; it never opens the dialog or submits.
    IconButton(
      onClick = { isAgree = !isAgree },
      modifier = Modifier.padding(end = 6.dp).size(16.dp)
    ) {
      if (isAgree) Icon(
        painter = painterResource(R.drawable.icon_radio),
        contentDescription = null
      ) else Icon(
        painter = painterResource(R.drawable.icon_empty_radio),
        contentDescription = null
      )
    }
    // Every tap checks both tags at the tapped offset. A tap outside both titles matches neither,
    // so nothing happens.
    ClickableText(
      text = string,
      style = TextStyle(fontSize = MaterialTheme.typography.bodySmall.fontSize),
      onClick = { offset ->
        string.getStringAnnotations(
          tag = "service",
          start = offset,
          end = offset
        ).firstOrNull()?.let {
          // The URL is encoded so its ':' and '/' characters stay inside the url query value
          // instead of breaking the route.
          router.navigate("web/full?title=用户协议&url=${URLEncoder.encode(it.item)}")
        }

        string.getStringAnnotations(
          tag = "privacy",
          start = offset,
          end = offset
        ).firstOrNull()?.let {
          router.navigate("web/full?title=隐私协议&url=${URLEncoder.encode(it.item)}")
        }
      }
    )
  }
}

@Composable
private fun SubmitButton(
  model: UserViewModel
) {
  val router = Router.nav()

  // The !! reads here and in the click handler require the model to have set all three flags
  // before this composes.
  val isLogin = model.isLogin.observeAsState()
  val isOauthLoginLoading = model.isOauthLoginLoading.observeAsState()
  val isSmsLoginLoading = model.isSmsLoginLoading.observeAsState()

  // One overlay covers both login paths while either request is running.
  if (isOauthLoginLoading.value!! || isSmsLoginLoading.value!!) {
    Util.loading("登录中")
  }

  // Keyed on the isLogin value, so the effect restarts whenever it changes, and only the true case
  // acts. For example, a change from false to true clears the fields and navigates; a later change
  // back to false does nothing.
  LaunchedEffect(isLogin.value!!) {
    if (isLogin.value!!) {
      // Clearing here means that coming back to this screen after a logout starts with empty
      // fields.
      phone = ""
      code = ""

      router.navigate("home") {
        // Keeps a second copy of home from being stacked if navigation fires again while home is
        // on top; login leaves the back stack, so Back on home does not return to it.
        launchSingleTop = true
        SubmitButtonNavigate()
      }
    }
  }

  // Placing the dialog here lets either form show it. "同意" only sets isAgree and closes the
  // dialog, so the user must tap submit again. "不同意" or dismissing closes it and leaves isAgree
  // unchanged.
  if (showPrivacy) {
    val string = buildAnnotatedString {
      withStyle(SpanStyle(color = MaterialTheme.colorScheme.secondary)) {
        append("在你使用【5G校园】服务之前，请仔细阅读")
      }
      pushStringAnnotation(
        tag = "service",
        annotation = "https://api.campus-app.example/service.html"
      )
      withStyle(SpanStyle(color = orange)) {
        append("《用户协议》")
      }
      pop()

      withStyle(SpanStyle(color = MaterialTheme.colorScheme.secondary)) {
        append("及")
      }
      pushStringAnnotation(
        tag = "privacy",
        annotation = "https://api.campus-app.example/privacy.html"
      )
      withStyle(SpanStyle(color = orange)) {
        append("《隐私协议》")
      }
      pop()

      withStyle(SpanStyle(color = MaterialTheme.colorScheme.secondary)) {
        append("。如你同意《用户协议》及《隐私协议》，请点击“同意”开始使用【5G校园】")
      }
    }

    AlertDialog(
      onDismissRequest = { showPrivacy = false },
      confirmButton = {
        TextButton(onClick = {
          isAgree = true
          showPrivacy = false
        }) {
          Text(text = "同意")
        }
      },
      dismissButton = {
        TextButton(onClick = { showPrivacy = false }) {
          Text(text = "不同意")
        }
      },
      title = {
        Text(text = "温馨提示")
      },
      text = {
        ClickableText(
          text = string,
          onClick = { offset ->
            string.getStringAnnotations(
              tag = "service",
              start = offset,
              end = offset
            ).firstOrNull()?.let {
              router.navigate("web/full?title=用户协议&url=${URLEncoder.encode(it.item)}")
            }

            string.getStringAnnotations(
              tag = "privacy",
              start = offset,
              end = offset
            ).firstOrNull()?.let {
              router.navigate("web/full?title=隐私协议&url=${URLEncoder.encode(it.item)}")
            }
          }
        )
      },
      shape = RoundedCornerShape(8.dp)
    )
  }

  // Checks run in a fixed order: phone, then code, then agreement. For example, phone "138…" with
  // an empty code in SMS mode toasts 验证码不能为空. The same input in oauth mode skips the code check
  // and goes straight to the agreement check.
  Box(
    modifier = Modifier.padding(horizontal = 40.dp).clickable {
      // A tap made while a login request is in flight is dropped, so only one request runs at a
      // time.
      if (isOauthLoginLoading.value!!) return@clickable
      if (isSmsLoginLoading.value!!) return@clickable

      if (phone == "") {
        Util.toast("手机号码不能为空")
      } else if (loginType == "sms" && code == "") {
        Util.toast("验证码不能为空")
      } else if (isAgree) {
        if (loginType == "oauth") {
          // The one-tap auth helper is reused while this login screen's model stays
          if (atAuth?.viewModel !== model) {
            // A new login screen (after a logout) has a new model: the helper is built again so
            // that its result reaches the screen that is showing.
            atAuth = ATAuth(model).getInstance()
          }
          atAuth?.verify(phone)
        } else {
          // SMS path: the model gets the phone number and the typed code together.
          model.login(phone, code)
        }
      } else {
        // Without agreement, submitting reopens the dialog instead of logging in.
        showPrivacy = true
      }
    },
    contentAlignment = Alignment.Center
  ) {
    Image(
      painter = painterResource(R.drawable.button_bg),
      contentDescription = null,
      modifier = Modifier.fillMaxWidth(),
      contentScale = ContentScale.FillWidth
    )
    // The label follows loginType. The -4dp offset raises the text within the background image.
    Text(
      text = if (loginType == "oauth") "一键登录" else "登录",
      modifier = Modifier.offset(y = -4.dp),
      color = Color.White
    )
  }
}

@Composable
private fun Bottom() {
  Image(
    painter = painterResource(R.drawable.login_bottom),
    contentDescription = null,
    modifier = Modifier.fillMaxWidth()
  )
}
