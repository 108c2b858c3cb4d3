package com.hh.school

import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import campus.CampusServer
import com.hh.school.config.App
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.viewModels.ArticleViewModel
import com.hh.school.viewModels.BannerViewModel
import com.hh.school.viewModels.ColumnViewModel
import com.hh.school.viewModels.FileViewModel
import com.hh.school.viewModels.NavigationViewModel
import com.hh.school.viewModels.StartAdvViewModel
import com.hh.school.viewModels.UserViewModel
import com.hh.school.viewModels.VersionViewModel
import com.hh.school.views.components.OnJsInterface
import com.hh.school.wxapi.WXEntryActivity
import com.hh.school.common.Wxapi
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class AppJobsTest {
    private lateinit var server: CampusServer
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            server = Host.campus()
            Host.allowLiveDataFromAnyThread()
        }
    }).around(compose).around(object : ExternalResource() {
        // The launch screen hands over to home after 3 s; each test starts there.
        override fun before() {
            compose.mainClock.advanceTimeBy(3500)
            await("home") { route() == "home" }
            // Loading spinners animate for ever: frames are stepped by hand from here on.
            compose.mainClock.autoAdvance = false
            // Home's own requests, unauthorised until a login, are answered before a test starts.
            settle()
            Host.quiet()
            Profile.info = null
            Profile.token = ""
        }
    })

    private fun await(what: String, done: () -> Boolean) = Host.await(what) {
        compose.mainClock.advanceTimeByFrame()
        done()
    }

    private fun route() = Router.nav().currentDestination?.route

    private fun go(route: String) {
        compose.runOnUiThread { Router.nav().navigate(route) }
        settle()
    }

    /** A second of frames: navigation and dialogs take their animated time. */
    private fun settle() = compose.mainClock.advanceTimeBy(1000)

    private inline fun <reified T : androidx.lifecycle.ViewModel> model(route: String): T {
        lateinit var owner: ViewModelStoreOwner
        compose.runOnUiThread { owner = Router.nav().getBackStackEntry(route) }
        return ViewModelProvider(owner)[T::class.java]
    }

    /** Logged in as the seed's first user, the way a login leaves the app. */
    private fun loggedIn(phone: String = "13800000001") {
        Host.quiet()
        val model = UserViewModel()
        compose.runOnUiThread {
            model.getCode(phone)
        }
        await("the SMS code") { server.smsCode(phone) != null }
        compose.runOnUiThread { model.login(phone, server.smsCode(phone)!!) }
        await("the profile") { Profile.info?.phone == phone }
    }

    @Test
    fun smsLoginWithTheServersCode() {
        go("login")
        compose.onNodeWithText("同意").performClick()
        settle()
        // The login screen keeps the mode last chosen.
        compose.onAllNodesWithText("其他方式登录").fetchSemanticsNodes().forEach { _ ->
            compose.onNodeWithText("其他方式登录").performClick()
            settle()
        }
        compose.onNodeWithText("获取验证码").performClick()
        settle()
        await("the empty phone toast") { ShadowToast.getTextOfLatestToast() == "手机号码不能为空" }

        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800000001")
        compose.onNodeWithText("登录").performClick()
        settle()
        await("the empty code toast") { ShadowToast.getTextOfLatestToast() == "验证码不能为空" }

        compose.onNodeWithText("获取验证码").performClick()
        settle()
        await("the SMS code") { server.smsCode("13800000001") != null }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(server.smsCode("13800000001")!!)
        compose.onNodeWithText("登录").performClick()
        settle()

        await("home") { route() == "home" }
        assertEquals("张三", Profile.info!!.name)
        assertEquals(Profile.token, App.dataSaver.readData("TOKEN", ""))
    }

    @Test
    fun oneTapLoginThroughThePhoneNumberAuthService() {
        go("login")
        compose.onNodeWithText("同意").performClick()
        settle()
        compose.onNodeWithText("一键登录").performClick()
        settle()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800000002")
        compose.onNodeWithText("一键登录").performClick()
        settle()

        await("home") { route() == "home" }
        assertEquals("李四", Profile.info!!.name)
    }

    @Test
    fun homeListsPagingAndACategoryTap() {
        loggedIn()
        go("home")
        val banners = model<BannerViewModel>("home")
        val articles = model<ArticleViewModel>("home")
        val columns = model<ColumnViewModel>("home")
        await("banners and the first article page") {
            banners.list.value?.size == 2 && articles.list.value?.size == 10
        }

        compose.onNodeWithText("校园服务").performClick()
        settle()
        await("the category's columns") { columns.list.value?.size == 9 }
        assertEquals(2, columns.pageCount.value)

        compose.runOnUiThread { articles.loadMore(1) }
        await("the second article page") { articles.list.value?.size == 12 }

        compose.onNodeWithText("报修").performClick()
        settle()
        compose.waitForIdle()
        assertEquals("web/{type}?url={url}&title={title}", route())
        assertEquals("http://127.0.0.1/school/repair",
            Router.nav().currentBackStackEntry!!.arguments!!.getString("url"))
    }

    @Test
    fun bottomBarCarriesTheInstitutionsWebTabs() {
        loggedIn()
        go("home")
        val tabs = model<NavigationViewModel>("home").itemList.map { it.name }
        assertEquals(listOf("首页", "发现", "5G校园", "我的"), tabs)

        compose.onNodeWithText("5G校园").performClick()
        settle()
        compose.waitForIdle()
        assertEquals("inner", Router.nav().currentBackStackEntry!!.arguments!!.getString("type"))
        assertEquals("http://127.0.0.1/school/news", Router.nav().currentBackStackEntry!!.arguments!!.getString("url"))
    }

    @Test
    fun webScreenBridgeOpensTheMiniProgramAndWechatHandsBackItsMessage() {
        go("web/full?url=http%3A%2F%2F127.0.0.1%2Fpage&title=校园")
        compose.onNodeWithText("校园").assertExists()

        OnJsInterface().NativeAppToWechatMiniProgram("wx0000000000000001", "gh_1", "pages/a", "release")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        entry.onResp(WXLaunchMiniProgram.Resp().apply { errCode = 0; extMsg = "signed" })

        assertEquals("signed", Wxapi.wechatViewModel.extMsg.value)
        assertEquals(1, Wxapi.wechatViewModel.count.value)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun userCentreShowsTheProfileAndLogsOut() {
        loggedIn()
        go("userCenter")
        compose.onNodeWithText("小张").assertExists()
        val token = Profile.token

        compose.onNodeWithText("退出登录").performClick()
        settle()
        await("login") { route() == "login" }
        assertEquals("", Profile.token)
        assertFalse(server.sessionOpen(token))
    }

    @Test
    fun userInfoUploadsAnAvatarAndSavesTheNickname() {
        loggedIn()
        go("userInfo")
        val files = model<FileViewModel>("userInfo")
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        compose.runOnUiThread { files.upload("avatars", Uri.fromFile(photo)) }
        await("the upload") { files.fileUrl.value != "" }
        assertEquals(listOf<Byte>(1, 2, 3, 4), URL(files.fileUrl.value).readBytes().toList())

        val users = UserViewModel()
        compose.runOnUiThread { users.updateProfile(1, "张三", "", files.fileUrl.value!!, "") }
        await("the refusal") { ShadowToast.getTextOfLatestToast() == "昵称不能为空" }
        compose.runOnUiThread { users.updateProfile(1, "张三", "阿张", files.fileUrl.value!!, "") }
        await("the save") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertEquals("阿张", server.table("users")[0].asJsonObject["nickname"].asString)
        assertEquals(files.fileUrl.value, server.table("users")[0].asJsonObject["avatar"].asString)
    }

    @Test
    fun versionScreenAndTheUpgradeDialog() {
        loggedIn()
        go("version")
        compose.onNodeWithText("1.0.0", substring = true).assertExists()

        val versions = VersionViewModel()
        compose.runOnUiThread { versions.checkVersion(1) }
        await("the latest version") { versions.isUpgrade.value == true }
        assertEquals("http://127.0.0.1/app/school-1.2.0.apk", versions.url.value)
        assertEquals(false, versions.isForce.value)

        go("home")
        await("the upgrade dialog") { compose.onAllNodesWithText("发现新版本").fetchSemanticsNodes().isNotEmpty() }
    }
}
