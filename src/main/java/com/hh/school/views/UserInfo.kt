/*
 * Shows the signed-in user's profile, lets them change the avatar, face photo and nickname, and
 * sends the edits back through UserViewModel.updateProfile. The fields at the top of the file hold
 * the values being edited and are shared by every composable here. Three of them are backed by
 * mutableStateOf, so writing them redraws the screen. Tapping the avatar row or the face row first
 * sets fileType and then opens a picker, which hands the upload to FileViewModel. The URL that
 * comes back is routed by fileType to avatarUrl or faceUrl, and SubmitButton sends whatever those
 * fields hold at the time of the tap.
 */
package com.hh.school.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.hh.school.R
import com.hh.school.common.Util
import com.hh.school.config.Profile
import com.hh.school.viewModels.FileViewModel
import com.hh.school.viewModels.UserViewModel
import com.hh.school.views.components.CheckAuth
import com.hh.school.views.components.SelectPhoto
import com.hh.school.views.components.TakePhoto
import com.hh.school.views.components.TopBar
import com.hh.school.views.components.selectPhotoState
import com.hh.school.views.components.takePhotoState

/**
 * Copied from Profile.info when the screen opens and sent back unchanged on save; as plain vars,
 * writing them does not recompose anything.
 */
private var id = 0
private var name = ""
/**
 * Writing a new URL, from the profile or from an upload, redraws AvatarItem; while it is empty the
 * bundled placeholder drawable is shown instead.
 */
private var avatarUrl: String by mutableStateOf("")
/**
 * Nothing on this screen displays it; it is only carried into updateProfile.
 */
private var faceUrl: String by mutableStateOf("")
/**
 * The text field writes it on every keystroke, and SubmitButton reads it for both its check and
 * its request.
 */
var nickname: String by mutableStateOf("")
/**
 * Must be set before a picker opens, because the upload effect reads it when the result arrives;
 * any value other than "avatar" or "face" means the uploaded URL is dropped.
 */
var fileType: String = ""

@Composable
fun UserInfoScreen() {
    CheckAuth("userInfo")
    val model: FileViewModel = viewModel()
    val fileUrl by model.fileUrl.observeAsState()
    // An uploaded file goes to the avatar or the face, depending on what was picked
    LaunchedEffect(fileUrl!!) {
        if (fileUrl!! != "") {
            if (fileType == "avatar") {
                avatarUrl = fileUrl!!
            } else if (fileType == "face") {
                faceUrl = fileUrl!!
            }
        }
    }
    val info = Profile.info
    // Runs once per entry into composition. Every field is taken from this profile, a null one as
    // empty, so nothing is left from an earlier visit or user.
    LaunchedEffect(Unit) {
        if (info != null) {
            id = info.id
            name = info.name ?: ""
            avatarUrl = info.avatar ?: ""
            faceUrl = info.face ?: ""
            nickname = info.nickname ?: ""
        }
    }
    // takePhotoState is a flag shared with the components package; TakePhoto stays on screen for
    // as long as it is true.
    if (takePhotoState) {
        TakePhoto(model, "faces")
    }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.onBackground) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.statusBarsPadding())
            TopBar("个人信息")
            Column(Modifier.background(MaterialTheme.colorScheme.surface)) {
                AvatarItem(model)
                // The face row appears only for institution accounts with a positive
                // institution_id; the institution-name row further down uses the same test.
                if (info?.type == "institution" && info!!.institution_id > 0) {
                    Divider(Modifier.padding(start = 15.dp), 1.dp, MaterialTheme.colorScheme.onSurface)
                    // Passing false for readOnly adds the arrow icon. A tap opens the camera only
                    // when sync is -1; for example, with sync 0 the row reads 同步中 and a tap does
                    // nothing.
                    LabelItem("人脸识别",syncText(info.sync), false, Modifier.clickable {
                        if (info.sync == -1){
                            fileType = "face"
                            takePhotoState = true
                        }
                    })
                }
                Divider(Modifier.padding(start = 15.dp), 1.dp, MaterialTheme.colorScheme.onSurface)
                NickNameInputItem()
                Divider(Modifier.padding(start = 15.dp), 1.dp, MaterialTheme.colorScheme.onSurface)
                // The name shown here is read straight from the profile, not from the file-level
                // name field.
                LabelItem("姓名",info!!.name ?: "")
                Divider(Modifier.padding(start = 15.dp), 1.dp, MaterialTheme.colorScheme.onSurface)
                LabelItem("性别",sexText(info.sex ?: 0))
            }
            Spacer(Modifier.padding(3.dp))
            Column(Modifier.background(MaterialTheme.colorScheme.surface)) {
                LabelItem("手机号",info!!.phone!!)
                Divider(Modifier.padding(start = 15.dp), 1.dp, MaterialTheme.colorScheme.onSurface)
                LabelItem("证件号码",info.idcard ?: "")
                if (info.type == "institution" && info.institution_id > 0) {
                    Divider(Modifier.padding(start = 15.dp), 1.dp, MaterialTheme.colorScheme.onSurface)
                    LabelItem("机构名称",info.institution?.name ?: "")
                }
            }
            // The weighted spacer takes up the leftover height, which keeps the save button at the
            // bottom, just above the navigation bar padding.
            Spacer(Modifier.fillMaxWidth().weight(1f))
            SubmitButton()
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

@Composable
private fun AvatarItem(model: FileViewModel){
    // This reads the same FileViewModel as the screen, so it reflects the upload that the effect
    // in UserInfoScreen is waiting for.
    val isLoading by model.isLoading.observeAsState()
    if (selectPhotoState) {
        SelectPhoto(model)
    }
    Row(Modifier.fillMaxWidth().padding(15.dp).clickable {
        fileType = "avatar"
        selectPhotoState = true
    },verticalAlignment = Alignment.CenterVertically) {
        Text("头像", Modifier.weight(1f).padding(start = 5.dp), color = MaterialTheme.colorScheme.primary)
        if (avatarUrl == ""){
            Image(painter = painterResource(R.drawable.avatar), contentDescription = null,
                modifier = Modifier.size(50.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        }else{
            Box(Modifier.size(50.dp).clip(CircleShape), contentAlignment = Alignment.TopStart) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier =  Modifier.size(50.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                // The overlay is drawn only in the branch with a non-empty avatarUrl, so during an
                // upload it covers the previous remote image until the new URL arrives.
                if (isLoading!!){
                    Box(Modifier.background(Color.Black.copy(0.6f)).size(50.dp), contentAlignment = Alignment.Center){
                        Text("上传中", color = Color.White, fontSize = 12.sp)
                    }
                }
            }
        }
        Icon(painter = painterResource(R.drawable.icon_right), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun NickNameInputItem(){
    Row(Modifier.fillMaxWidth().padding(15.dp),verticalAlignment = Alignment.CenterVertically) {
        Text("昵称", Modifier.weight(1f).padding(start = 5.dp), color = MaterialTheme.colorScheme.primary)
        // The decorationBox draws only the bare field, with no border or hint. With weight 2f
        // against the label's 1f, the input gets two thirds of the row width.
        BasicTextField(value = nickname, onValueChange = {nickname = it},
            Modifier.weight(2f),
            textStyle = TextStyle(color = MaterialTheme.colorScheme.primary, fontSize = MaterialTheme.typography.bodyLarge.fontSize, textAlign = TextAlign.End),
            singleLine = true,
            decorationBox = @Composable { inputs ->
                inputs()
            })
    }
}

@Composable
private fun LabelItem(label:String, value: String = "", readOnly: Boolean = true,modifier: Modifier = Modifier){
    Row(modifier.fillMaxWidth().padding(15.dp),verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f).padding(start = 5.dp), color = MaterialTheme.colorScheme.primary)
        Text(value, color = if (readOnly) {MaterialTheme.colorScheme.secondary}else{MaterialTheme.colorScheme.primary})
        if (!readOnly){
            Icon(painter = painterResource(R.drawable.icon_right), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun SubmitButton() {
    // viewModel() is scoped to the surrounding owner, so this instance is kept across
    // recompositions and its isLoading survives redraws.
    val model: UserViewModel = viewModel()
    val isLoading by model.isLoading.observeAsState()
    if (isLoading!!){
        Util.loading("提交中")
    }
    Box(
        Modifier.padding(20.dp).clickable {
            // Taps are ignored while a request is in flight, which prevents a second submission of
            // the same edit.
            if(!isLoading!!){
                // Only an exactly empty nickname is rejected; a nickname made only of spaces
                // passes and is submitted.
                if (nickname == ""){
                    Util.toast("昵称不能为空")
                    return@clickable
                }
                // The avatar and face URLs sent here include any upload that finished before the
                // tap, even an unsaved one.
                model.updateProfile(id, name, nickname, avatarUrl, faceUrl)
            }
        }, contentAlignment = Alignment.Center){
        Image(painterResource(R.drawable.button_bg), null, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
        // The negative offset moves the label 4dp up from the center of the background image.
        Text("保存", color = Color.White, modifier = Modifier.offset(y = (-4).dp))
    }
}

/**
 * A null sex reaches this function as 0 and, like any code other than 1 or 2, maps to 未知.
 */
private fun sexText(value: Int):String{
    return when(value){
        1 -> "男"
        2 -> "女"
        else -> "未知"
    }
}

/**
 * -1 is the only code for which the face row accepts taps, as the handler in UserInfoScreen
 * checks.
 */
private fun syncText(value: Int): String{
    return when(value){
        -1 -> "待设置"
        0 -> "同步中"
        1 -> "已设置"
        else -> "未知异常"
    }
}
