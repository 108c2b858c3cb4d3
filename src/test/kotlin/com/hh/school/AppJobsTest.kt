/*
 * Drives MainActivity under Robolectric through a Compose test rule against a CampusServer and
 * lock objects, covering login, home's lists, the bottom bar, the web screen's bridge, the user
 * screens, the version check and the lock list's buttons end to end. A rule chain prepares the
 * server, main-thread answers, Bluetooth and one lock, then launches the activity. It then waits
 * past the launch screen to home, stops the compose clock and clears the profile, so each test
 * begins on home, logged out. Tests move time by hand: compose frames through settle and await,
 * the main looper through ShadowLooper, and server requests through Host. Helpers share the
 * server, the lock and Router's nav controller, and view models are read from back stack entries
 * so a test sees the instances the screens use.
 */
package com.hh.school

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import campus.CampusServer
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.example.hxjblinklibrary.blinkble.profile.client.HxjBleClient
import lock.StandInLock
import com.hh.school.config.App
import com.hh.school.config.Profile
import com.hh.school.config.Router
import com.hh.school.viewModels.ArticleViewModel
import com.hh.school.viewModels.BannerViewModel
import com.hh.school.viewModels.ColumnViewModel
import com.hh.school.viewModels.FileViewModel
import com.hh.school.viewModels.LockViewModel
import com.hh.school.viewModels.NavigationViewModel
import com.hh.school.viewModels.StartAdvViewModel
import com.hh.school.viewModels.UserLockViewModel
import com.hh.school.viewModels.UserViewModel
import com.hh.school.viewModels.VersionViewModel
import com.hh.school.views.components.OnJsInterface
import com.hh.school.views.defaultColumnCategoryId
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

/**
 * The fixed 400 by 800 dp screen decides which rows and buttons are laid out on screen; one test
 * overrides the height.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AppJobsTest {
    /**
     * Set by the outer rule before the activity starts, so every helper and test reads the same
     * server.
     */
    private lateinit var server: CampusServer
    /**
     * Made after HxjBleClient.LOCKS is cleared, with its own address and key.
     */
    private lateinit var lock: StandInLock
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer before runs, then the activity is launched, then the inner before runs, so the
     * server and Bluetooth are in place before MainActivity's first requests.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Runs before the activity exists.
        override fun before() {
            // Every test reads its tables through this server.
            server = Host.campus()
            // Must run before the activity is launched, because home's requests start with it.
            Host.answersOnTheMainThread()
            // Bluetooth is set up before any lock screen asks for it.
            Host.bluetooth()
            // Cleared so that no entry left by another test adds to counts such as unlocks == 1 or
            // keys.entries.single().
            HxjBleClient.LOCKS.clear()
            // This lock is created after the clear above, so no entry from another test sits
            // beside it.
            lock = StandInLock("C0:FF:EE:00:00:01", "1122334455667788")
        }
    }).around(compose).around(object : ExternalResource() {
        // The launch screen hands over to home after 3 s; each test starts there.
        override fun before() {
            // 3500 ms is 500 ms past the 3 s handover, so the switch has been scheduled before the
            // await below.
            compose.mainClock.advanceTimeBy(3500)
            // Each poll of await also steps one frame, so the route change gets the frames it
            // needs.
            await("home") { route() == "home" }
            // Loading spinners animate for ever: frames are stepped by hand from here on.
            compose.mainClock.autoAdvance = false
            // Home's own requests, unauthorised until a login, are answered before a test starts.
            settle()
            // Waits out home's requests, so none of their answers lands after the profile is reset
            // below.
            Host.quiet()
            // A null info and an empty token are what the login checks treat as logged out;
            // loggedIn or a login screen fills them again.
            Profile.info = null
            Profile.token = ""
        }
    })

    /**
     * Each poll steps exactly one compose frame before checking done, since with autoAdvance off
     * the UI moves only when the test advances the clock; what names the condition to Host.await.
     */
    private fun await(what: String, done: () -> Boolean) = Host.await(what) {
        // Without this frame, a condition that waits on a recomposition would never become true.
        compose.mainClock.advanceTimeByFrame()
        done()
    }

    /**
     * Null when the controller has no current destination.
     */
    private fun route() = Router.nav().currentDestination?.route

    /** An argument of the route on top. */
    private fun argument(name: String) = Router.nav().currentBackStackEntry!!.arguments!!.getString(name)

    /** The one WebView on screen. */
    private fun webView() = generateSequence(listOf<View>(compose.activity.window.decorView)) { level ->
        level.filterIsInstance<ViewGroup>().flatMap { group -> (0 until group.childCount).map(group::getChildAt) }.ifEmpty { null }
    }.flatten().filterIsInstance<WebView>().single()

    /** Home's round 80 dp lock button, which carries no text. */
    private fun lockButtonShown() = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .any { it.size == with(compose.density) { IntSize(80.dp.roundToPx(), 80.dp.roundToPx()) } }

    /**
     * The NavController is driven on the UI thread; the second of frames after it lets the
     * transition finish before a test looks at the screen.
     */
    private fun go(route: String) {
        // Navigates from whatever is on top, so the new route is pushed over it.
        compose.runOnUiThread { Router.nav().navigate(route) }
        settle()
    }

    /** A second of frames: navigation and dialogs take their animated time. */
    private fun settle() = compose.mainClock.advanceTimeBy(1000)

    /** Runs action while every request that reads table fails on the server, then mends it. */
    private fun failing(table: String, field: String, action: () -> Unit) {
        // The field is set to an object, not a plain value, and this is what makes requests
        // reading the table fail.
        val broken = JsonObject().apply { add(field, JsonObject()) }
        // The row is kept by reference so that exactly this element is removed afterwards.
        server.table(table).add(broken)
        // The action's requests meet the broken row.
        action()
        // The action's requests are let finish while the row is still broken, so the failure
        // reaches them and not the next load.
        Host.quiet()
        // Mends the table, so a retry that follows gets a good answer.
        server.table(table).remove(broken)
    }

    /**
     * Reified so T::class.java names the view model class at each call site.
     */
    private inline fun <reified T : androidx.lifecycle.ViewModel> model(route: String): T {
        // lateinit because the owner is assigned inside the UI thread block.
        lateinit var owner: ViewModelStoreOwner
        // getBackStackEntry runs on the UI thread and throws if the route is not on the back
        // stack.
        compose.runOnUiThread { owner = Router.nav().getBackStackEntry(route) }
        // The entry is the ViewModelStoreOwner, so the provider returns the instance the screen on
        // that entry already holds.
        return ViewModelProvider(owner)[T::class.java]
    }

    /** Logged in as the seed's first user, the way a login leaves the app. */
    private fun loggedIn(phone: String = "13800000001") {
        // Waits out any open requests first, so the awaits below wait only on this login's own
        // calls.
        Host.quiet()
        // Built directly, not from a back stack entry, so it belongs to no screen.
        val model = UserViewModel()
        compose.runOnUiThread {
            // Asks the server to send an SMS code to the phone.
            model.getCode(phone)
        }
        // The server keeps the code it sent per phone; the login below reads it only once it
        // exists.
        await("the SMS code") { server.smsCode(phone) != null }
        // Logs in with the code the server sent.
        compose.runOnUiThread { model.login(phone, server.smsCode(phone)!!) }
        // Done once the profile holds the same phone, e.g. 13800000001 for the default.
        await("the profile") { Profile.info?.phone == phone }
    }

    @Test
    fun smsLoginWithTheServersCode() {
        // Pushes login over home.
        go("login")
        // Accepts the agreement before the login form is used.
        compose.onNodeWithText("同意").performClick()
        // Lets the dialog's animation finish.
        settle()
        // The login screen keeps the mode last chosen.
        compose.onAllNodesWithText("其他方式登录").fetchSemanticsNodes().forEach { _ ->
            compose.onNodeWithText("其他方式登录").performClick()
            // Each tap is followed by a second of frames; the loop runs zero or one time,
            // depending on whether the switch text is shown.
            settle()
        }
        // Both SMS fields are shown, which proves the SMS mode is active.
        compose.onNodeWithText("请输入您的手机号码").assertExists()
        // The code field is present too.
        compose.onNodeWithText("请输入短信验证码").assertExists()
        // With the phone still empty, asking for a code is refused with a toast.
        compose.onNodeWithText("获取验证码").performClick()
        // Lets the tap take effect.
        settle()
        // The toast reports the empty phone.
        await("the empty phone toast") { ShadowToast.getTextOfLatestToast() == "手机号码不能为空" }

        // Field 0 is the phone and field 1 is the code, in the order they are laid out.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800000001")
        // Logging in with no code is refused.
        compose.onNodeWithText("登录").performClick()
        // Lets the tap take effect.
        settle()
        // The toast reports the empty code.
        await("the empty code toast") { ShadowToast.getTextOfLatestToast() == "验证码不能为空" }

        // Asks for a real code now that a phone is entered.
        compose.onNodeWithText("获取验证码").performClick()
        // Lets the tap take effect.
        settle()
        // The test reads the same code the server sent.
        await("the SMS code") { server.smsCode("13800000001") != null }
        // Field 1 is the code field.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(server.smsCode("13800000001")!!)
        // Submits the login with the server's code.
        compose.onNodeWithText("登录").performClick()
        // Lets the tap take effect.
        settle()

        // The login ends on home.
        await("home") { route() == "home" }
        // The name shown belongs to the seed's user with this phone.
        assertEquals("张三", Profile.info!!.name)
        // The token is also saved to storage under "TOKEN", so it lasts past the process.
        assertEquals(Profile.token, App.dataSaver.readData("TOKEN", ""))
        // Login has left the back stack, and home shows the institution's lock button at once.
        assertTrue(runCatching { Router.nav().getBackStackEntry("login") }.isFailure)
        // Gives home a second of frames to draw the button.
        settle()
        // The button is found by its 80 dp size, since it carries no text.
        assertTrue(lockButtonShown())
    }

    @Test
    fun oneTapLoginThroughThePhoneNumberAuthService() {
        // Pushes login over home.
        go("login")
        // Accepts the agreement.
        compose.onNodeWithText("同意").performClick()
        // Lets the dialog close.
        settle()
        // The first tap on this text picks the one-tap mode; after the phone is typed, the tap on
        // the same text submits.
        compose.onNodeWithText("一键登录").performClick()
        // Lets the mode change finish.
        settle()
        // The phone number sent with the one-tap login.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800000002")
        // Submits the one-tap login.
        compose.onNodeWithText("一键登录").performClick()
        // Lets the tap take effect.
        settle()

        // The one-tap login ends on home.
        await("home") { route() == "home" }
        // The name belongs to the second seed user, showing the typed number decides who is logged
        // in.
        assertEquals("李四", Profile.info!!.name)

        // Logged out, the next login screen's one-tap login goes home as well.
        go("userCenter")
        // Logging out leads back to the login screen.
        compose.onNodeWithText("退出登录").performClick()
        // The route changes to login.
        await("login") { route() == "login" }
        // Lets the login screen draw.
        settle()
        // This time no agreement tap precedes the entry.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13800000002")
        // Submits the one-tap login again.
        compose.onNodeWithText("一键登录").performClick()
        // Lets the tap take effect.
        settle()
        // The second login also ends on home.
        await("home again") { route() == "home" }
    }

    @Test
    fun startAdvertsOpenTheirOwnAddress() {
        // Gives the second advert its own address, so a tap that reached it would not pass for the
        // first.
        server.table("startAdvs")[1].asJsonObject.addProperty("url", "http://127.0.0.1/school/start2")
        // Adverts are loaded only after a login.
        loggedIn()
        // Opens the launch screen again, over home.
        go("launch")
        // Reads the adverts held by the launch screen's own entry.
        val adverts = model<StartAdvViewModel>("launch")
        // The server holds two start adverts.
        await("the start adverts") { adverts.list.value?.size == 2 }
        // 100 ms of frames is enough to draw the first page.
        compose.mainClock.advanceTimeBy(100)
        // The first page draws the first advert alone, and a tap opens its address.
        assertEquals(1, compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size)
        // Taps the middle of the screen, where the advert lies.
        compose.onRoot().performTouchInput { click(center) }
        // Lets the navigation to the advert's address run.
        compose.mainClock.advanceTimeBy(500)
        // The address comes from the first advert's row.
        assertEquals("http://127.0.0.1/school/start1", argument("url"))
    }

    @Test
    fun homeListsPagingAndACategoryTap() {
        // The query holds an encoded plus, an encoded space and a second parameter, so the check
        // at the end shows the address reaches the WebView unchanged through the route.
        val search = "http://127.0.0.1/bj/search?q=A%2BB%20C&lang=zh"
        // The first column now opens the search address.
        server.table("columns")[0].asJsonObject.addProperty("url", search)
        // A title with "&" tests that the route argument survives a character that also separates
        // query parameters.
        server.table("articles")[0].asJsonObject.addProperty("title", "食堂&超市营业时间")
        // No category chosen yet, as at the app's start.
        defaultColumnCategoryId = 0
        // Home's lists are read after a login.
        loggedIn()
        // Pushes a fresh home.
        go("home")
        // Reads the banners held by home's entry.
        val banners = model<BannerViewModel>("home")
        val articles = model<ArticleViewModel>("home")
        val columns = model<ColumnViewModel>("home")
        // Ten is one article page and nine is the first category's columns.
        await("banners, the first article page and the first category's columns") {
            banners.list.value?.size == 2 && articles.list.value?.size == 10 && columns.list.value?.size == 9
        }

        // Picks another category by its label.
        compose.onNodeWithText("校园服务").performClick()
        // Lets the tap take effect.
        settle()
        // The chosen category also has nine columns.
        await("the category's columns") { columns.list.value?.size == 9 }
        // Its columns are split over two pages.
        assertEquals(2, columns.pageCount.value)

        // A page the server fails to give is asked for again by the next load.
        failing("articles", "institution_id") { compose.runOnUiThread { articles.loadMore(1) } }
        // Asks for the same page again, now that the table is mended.
        compose.runOnUiThread { articles.loadMore(1) }
        // Ten articles on the first page plus the second page make 12, so page 1 was fetched on
        // the retry.
        await("the second article page") { articles.list.value?.size == 12 }

        // Tapping a column opens a web route.
        compose.onNodeWithText("报修").performClick()
        // Lets the tap take effect.
        settle()
        // Waits for the WebView to be created.
        compose.waitForIdle()
        // This is the route's pattern, not the filled-in address.
        assertEquals("web/{type}?url={url}&title={title}", route())
        // The WebView loaded the search address with its encoded characters as they were.
        assertEquals(search, shadowOf(webView()).lastLoadedUrl)

        // Pops the web screen back to home.
        compose.runOnUiThread { Router.nav().popBackStack() }
        // Home's articles are shown again.
        await("home's articles again") { compose.onAllNodesWithText("食堂&超市营业时间").fetchSemanticsNodes().isNotEmpty() }
        // The article row may sit under the bottom bar: it is tapped through its click action.
        compose.onNodeWithText("食堂&超市营业时间").performSemanticsAction(SemanticsActions.OnClick)
        // Lets the navigation run.
        settle()
        // The title argument keeps its "&".
        assertEquals("食堂&超市营业时间", argument("title"))
    }

    /** The home list's end is on a tall screen when its three articles come back. */
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun homeArticlesArePageOneAgainAfterAnArticlesPage() {
        // Read once so the loop below trims the live table.
        val table = server.table("articles")
        // Only the first three articles remain, so the whole list fits on one page.
        while (table.size() > 3) table.remove(3)
        // Articles are read after a login.
        loggedIn()
        // Pushes a fresh home.
        go("home")
        // Reads the articles held by home's entry.
        val articles = model<ArticleViewModel>("home")
        // All three remaining articles are loaded.
        await("the three articles") { articles.list.value?.size == 3 }
        // Opens an article by its click action.
        compose.onNodeWithText("运动会").performSemanticsAction(SemanticsActions.OnClick)
        // Lets the navigation run.
        settle()
        // The article's title is passed to the route.
        assertEquals("运动会", argument("title"))

        // Goes back through the activity's dispatcher, as the system back key would.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Lets the transition finish.
        settle()
        // Waits out any reload home makes on return.
        Host.quiet()
        // Exactly the three titles in server order: a load that added to the old list would give
        // six.
        assertEquals(listOf("开学通知", "运动会", "讲座预告"), articles.list.value?.map { it.title })
    }

    @Test
    fun bottomBarCarriesTheInstitutionsWebTabs() {
        // An address with two parameters checks that "&" survives the route.
        server.table("institutions")[0].asJsonObject.addProperty("app_web_url1", "http://127.0.0.1/school/news?tab=1&from=app")
        // The bottom bar is read after a login.
        loggedIn()
        // Pushes a fresh home.
        go("home")
        // The tab names come from home's navigation model.
        val tabs = model<NavigationViewModel>("home").itemList.map { it.name }
        // The third tab is the institution's web tab.
        assertEquals(listOf("首页", "发现", "5G校园", "我的"), tabs)

        // Taps the institution's web tab.
        compose.onNodeWithText("5G校园").performClick()
        // Lets the tap take effect.
        settle()
        // Waits for the web screen to be composed.
        compose.waitForIdle()
        // The tab opens the web route with type "inner".
        assertEquals("inner", argument("type"))
        // The address reaches the route unchanged.
        assertEquals("http://127.0.0.1/school/news?tab=1&from=app", argument("url"))
    }

    @Test
    fun webScreenBridgeOpensTheMiniProgramAndWechatHandsBackItsMessage() {
        // The page address is percent-encoded, as the route argument needs.
        go("web/full?url=http%3A%2F%2F127.0.0.1%2Fpage&title=校园")
        // The title argument is shown on screen.
        compose.onNodeWithText("校园").assertExists()

        // Calls the JavaScript bridge directly, as a page script would.
        OnJsInterface().NativeAppToWechatMiniProgram("wx0000000000000001", "gh_1", "pages/a", "release")
        // Creates the WeChat callback activity, as WeChat would launch it.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        // errCode 0 stands for success in the WeChat SDK; extMsg is the text passed back.
        entry.onResp(WXLaunchMiniProgram.Resp().apply { errCode = 0; extMsg = "signed" })

        // The message is stored in the shared WeChat view model.
        assertEquals("signed", Wxapi.wechatViewModel.extMsg.value)
        // The count of messages received is 1.
        assertEquals(1, Wxapi.wechatViewModel.count.value)
        // The callback activity closes itself once it has handed over the message.
        assertTrue(entry.isFinishing)
        // Lets the web screen react.
        settle()
        // Takes the WebView after the message has arrived.
        val web = webView()
        // Logged out, the phone is empty; the message and its count of 1 follow, giving
        // "...xgH5?phone=&type=signed&count=1".
        val reply = server.baseUrl() + "app/institutions/xgH5?phone=&type=signed&count=1"
        // The page reloads with the reply's address.
        await("the reply's address") { shadowOf(web).lastLoadedUrl == reply }

        // A file input is answered once, with the images picked for it, also after another page's.
        val answers = listOf(mutableListOf<List<Uri>>(), mutableListOf())
        // Runs once for each of the two pages.
        answers.forEachIndexed { page, answered ->
            if (page == 1) {
                // Pops the first web screen.
                compose.runOnUiThread { Router.nav().popBackStack() }
                // Opens a second web screen with another address.
                go("web/full?url=http%3A%2F%2F127.0.0.1%2Fpage3&title=校园")
            }
            // Each page is handed a file name of its own.
            val picked = Uri.parse("file:///picked$page.png")
            // The callback appends the answer, so an answer given twice shows up as two entries.
            compose.runOnUiThread { webView().webChromeClient!!.onShowFileChooser(webView(), { answered += it.toList() }, null) }
            // The chooser was started for a result.
            val chooser = shadowOf(compose.activity).nextStartedActivityForResult.intent
            // Answers the chooser as if an image was picked.
            compose.runOnUiThread { shadowOf(compose.activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked)) }
            // Lets the answer reach the page.
            settle()
        }
        assertEquals(List(2) { listOf(listOf(Uri.parse("file:///picked$it.png"))) }, answers)
    }

    @Test
    fun userCentreShowsTheProfileAndLogsOut() {
        // The user centre needs a login.
        loggedIn()
        // Opens the user centre.
        go("userCenter")
        // The seed user's nickname is shown.
        compose.onNodeWithText("小张").assertExists()
        // Read before the logout clears it, so the server session can be checked afterwards.
        val token = Profile.token

        // Logs out from the user centre.
        compose.onNodeWithText("退出登录").performClick()
        // Lets the tap take effect.
        settle()
        // Logout leads to the login screen.
        await("login") { route() == "login" }
        // The saved token is cleared.
        assertEquals("", Profile.token)
        // The server closed the session for the old token.
        assertFalse(server.sessionOpen(token))
    }

    @Test
    fun userInfoUploadsAnAvatarAndSavesTheNickname() {
        // Uploads need a login.
        loggedIn()
        // Opens the profile editor.
        go("userInfo")
        // Reads the file model held by the profile editor's entry.
        val files = model<FileViewModel>("userInfo")
        // Four known bytes, so the stored file can be compared byte for byte.
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Uploads the photo under "avatars".
        compose.runOnUiThread { files.upload("avatars", Uri.fromFile(photo)) }
        // The URL stays empty until the upload answers.
        await("the upload") { files.fileUrl.value != "" }
        // Reading the returned URL gives back the same four bytes.
        assertEquals(listOf<Byte>(1, 2, 3, 4), URL(files.fileUrl.value).readBytes().toList())

        // Built on its own, outside any screen.
        val users = UserViewModel()
        // An empty nickname is refused before anything is saved.
        compose.runOnUiThread { users.updateProfile(1, "张三", "", files.fileUrl.value!!, "") }
        // The refusal is shown as a toast.
        await("the refusal") { ShadowToast.getTextOfLatestToast() == "昵称不能为空" }
        // Saves again with a nickname.
        compose.runOnUiThread { users.updateProfile(1, "张三", "阿张", files.fileUrl.value!!, "") }
        // The save is confirmed by a toast.
        await("the save") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // The server's first user row holds the new nickname.
        assertEquals("阿张", server.table("users")[0].asJsonObject["nickname"].asString)
        // The avatar stored on the server is the uploaded file's URL.
        assertEquals(files.fileUrl.value, server.table("users")[0].asJsonObject["avatar"].asString)

        // The next user, with no nickname, sees none of the last one's.
        server.table("users")[1].asJsonObject.add("nickname", JsonNull.INSTANCE)
        // Goes back to home before the next login.
        go("home")
        // Logs in as the second seed user.
        loggedIn("13800000002")
        // Opens the profile editor again.
        go("userInfo")
        // The new user's name is shown.
        compose.onNodeWithText("李四").assertExists()
        // The first user's nickname does not carry over.
        assertTrue(compose.onAllNodesWithText("小张").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun versionScreenAndTheUpgradeDialog() {
        // The version screen is opened after a login.
        loggedIn()
        // Opens the version screen.
        go("version")
        // Matched as a substring, since the version sits inside a longer text.
        compose.onNodeWithText("1.0.0", substring = true).assertExists()

        // Built on its own, outside any screen.
        val versions = VersionViewModel()
        // Asks the server for the newest version.
        compose.runOnUiThread { versions.checkVersion(1) }
        // The server offers an upgrade.
        await("the latest version") { versions.isUpgrade.value == true }
        // The download address comes from the server's newest version.
        assertEquals("http://127.0.0.1/app/school-1.2.0.apk", versions.url.value)
        // The upgrade is not forced.
        assertEquals(false, versions.isForce.value)

        // Home shows the upgrade dialog.
        go("home")
        // Waits for the dialog's title to appear.
        await("the upgrade dialog") { compose.onAllNodesWithText("发现新版本").fetchSemanticsNodes().isNotEmpty() }
    }

    // ---- the lock list and its buttons, on a "yueniao" (row 0) and a "tongxin" (row 1) lock ----

    private fun lockList() {
        // The lock list needs a login.
        loggedIn()
        // Opens the lock list.
        go("lockList")
        // The agreement dialog may or may not be shown; the loop taps it zero or one time.
        compose.onAllNodesWithText("同意").fetchSemanticsNodes().forEach { _ ->
            compose.onNodeWithText("同意").performClick()
            settle()
        }
        // Each of the two lock rows carries one "手机" button.
        await("the user's locks") { compose.onAllNodesWithText("手机").fetchSemanticsNodes().size == 2 }
    }

    /**
     * row picks the button among all nodes with that text, top row first.
     */
    private fun tap(text: String, row: Int) {
        // Taps the button in the chosen row.
        compose.onAllNodesWithText(text)[row].performClick()
        // Lets the tap take effect.
        settle()
    }

    /**
     * The await checks the latest toast on each frame.
     */
    private fun toast(text: String) = await("the toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Lock ids start at 1, so id 1 is row 0.
     */
    private fun lockRow(id: Int) = server.table("locks")[id - 1].asJsonObject

    @Test
    fun lockListSearchAndItsEmptyPlaceholder() {
        // Opens the lock list with both rows.
        lockList()
        // The first row's room is shown.
        compose.onNodeWithText("101室").assertExists()
        // Reads the banners held by the lock list's entry.
        val banners = model<BannerViewModel>("lockList")
        // One banner is loaded.
        await("the lock banners") { banners.list.value?.size == 1 }

        // The search runs on the keyboard action, not as text is typed.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("102")
        // Sends the keyboard action.
        compose.onAllNodes(hasSetTextAction())[0].performImeAction()
        // Lets the search run.
        settle()
        // The search leaves one row.
        await("the search result") { compose.onAllNodesWithText("手机").fetchSemanticsNodes().size == 1 }
        // The remaining row is room 102.
        compose.onNodeWithText("102室").assertExists()

        // Clears the field before the next search.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        // Searches for a room that matches nothing.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("999")
        // Sends the keyboard action.
        compose.onAllNodes(hasSetTextAction())[0].performImeAction()
        // Lets the search run.
        settle()
        // The placeholder text is shown when no lock matches.
        await("the placeholder") { compose.onAllNodesWithText("很抱歉，未找到您想要的结果").fetchSemanticsNodes().isNotEmpty() }

        // A page the server fails to give is asked for again by the next load.
        val locks = UserLockViewModel()
        // init runs before loadMore, and both meet the broken table.
        failing("userLocks", "user_id") { compose.runOnUiThread { locks.init(""); locks.loadMore(1) } }
        // Asks for the first page again.
        compose.runOnUiThread { locks.loadMore(1) }
        // The retried first page holds both locks.
        await("the first page after a failed one") { locks.list.value?.size == 2 }
    }

    @Test
    fun appUnlockOnBothLocksAndAServerRefusal() {
        // Opens the lock list with both rows.
        lockList()
        // Without this right, the unlock stops before reaching the lock.
        server.table("users")[0].asJsonObject.addProperty("is_app_unlock", false)
        // Tries to open the first lock.
        tap("手机", 0)
        // The refusal is shown as a toast.
        toast("没有APP开锁权限")
        // The lock received no command.
        assertTrue(lock.records.isEmpty())

        // Gives the user the right to unlock by phone.
        server.table("users")[0].asJsonObject.addProperty("is_app_unlock", true)
        // Zeroed so the later time sync shows as a clock above 0.
        lock.clock = 0
        // Tries the first lock again.
        tap("手机", 0)
        // The unlock is confirmed by a toast.
        toast("开锁成功")
        // The lock recorded one unlock.
        assertEquals(1, lock.records.size)
        // Time sync after 1 s, battery report after 2 s, the link dropped after 4 s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The clock is set by the time sync.
        await("the time sync") { lock.clock > 0 }
        // Moves the main looper a further second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The battery level reported by the lock lands in lock 1's server row.
        await("the battery report") { lockRow(1)["power"].asInt == 88 }
        // Two more seconds reach the 4 s mark, so the link is dropped before the next lock is
        // used.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        // Row 1 is the second lock, found in HxjBleClient.LOCKS by its address without colons.
        tap("手机", 1)
        // The second lock opened once.
        await("the tongxin lock to open") { HxjBleClient.LOCKS["C0FFEE000002"]?.unlocks == 1 }
        // Its battery level lands in lock 2's server row.
        await("its battery report") { lockRow(2)["power"].asInt == 90 }
        // The second lock's clock was set as well.
        assertTrue(HxjBleClient.LOCKS["C0FFEE000002"]!!.clock > 0)
    }

    @Test
    fun passwordUnlockShowsTheServersPassword() {
        // Opens the lock list with both rows.
        lockList()
        // Asks for the first lock's password.
        tap("门锁密码", 0)
        // Matched by its title's opening text, since the title goes on after it.
        await("the password dialog") {
            compose.onAllNodes(hasText("门锁密码（", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun cardKeyAddedThenRenewedOnBothLocks() {
        // Every MediaPlayer reports a 200 ms sound with no preparation delay, which Robolectric
        // needs before media can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // Opens the lock list with both rows.
        lockList()
        // Activates the card key on the first lock.
        tap("房卡", 0)
        // The activation is confirmed by a toast.
        toast("激活成功")
        // Finds the single key record of a lock; single fails if there are none or several.
        val record = { lockId: Int -> server.table("keyRecords").map { it.asJsonObject }.single { it["lock_id"].asInt == lockId } }
        // Waits for the record to reach the server.
        await("the key record") { server.table("keyRecords").size() == 1 }
        // The record holds the key id that the lock gave the card.
        assertEquals(lock.keys.single().keyId, record(1)["lock_key_id"].asInt)
        // The card number written to the lock.
        assertEquals("A1B2C3D4", lock.keys.single().content)

        // Kept to compare with the end after renewal.
        val end = lock.keys.single().end
        // Steps compose frames past the first action's screen time.
        compose.mainClock.advanceTimeBy(1500)
        // Runs pending main-looper work.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // A real second passes, so the renewal's times are taken at a later moment.
        Thread.sleep(1000)
        // Tapping the same button now renews the key.
        tap("房卡", 0)
        // The renewal is confirmed by a toast.
        toast("续期成功")
        // The end may stay equal but must not move back.
        assertTrue(lock.keys.single().end >= end)
        // The server record's start follows the renewed key on the lock.
        await("the renewal's record") { record(1)["valid_start_time"].asLong == lock.keys.single().start }

        // Activates the card key on the second lock.
        tap("房卡", 1)
        // The activation is confirmed by a toast.
        toast("激活成功")
        // The second lock holds exactly one key.
        val hxjKey = HxjBleClient.LOCKS["C0FFEE000002"]!!.keys.entries.single()
        // Two key records now exist.
        await("the tongxin key record") { server.table("keyRecords").size() == 2 }
        // The second lock's key id is stored in its record.
        assertEquals(hxjKey.key, record(2)["lock_key_id"].asInt)
        // Tapping again renews the second lock's card.
        tap("房卡", 1)
        // The second lock's renewal has its own toast text.
        toast("续卡成功")
    }

    @Test
    fun signInAtTheLockTakesAndUploadsAPhoto() {
        // Opens the lock list with both rows.
        lockList()
        // Starts the sign-in on the first lock.
        tap("签到", 0)
        // Only peeks, so the request stays for the next line to take.
        await("the photo step") { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        // Takes the camera request.
        val camera = shadowOf(compose.activity).nextStartedActivityForResult.intent
        // The request is for the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A cancelled camera leaves none of the one empty picture made for it.
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(camera, Activity.RESULT_CANCELED, null) }
        // Lets the cancellation be handled.
        settle()
        // Reads what the resolver was asked to insert and delete.
        val pictures = shadowOf(compose.activity.contentResolver)
        // One entry was made for the camera to write to.
        assertEquals(1, pictures.insertStatements.size)
        // The same entry was removed after the cancellation.
        assertEquals(1, pictures.deletedUris.size)
        // The camera's picture, as TakePhoto hands it on when the camera returns.
        val photo = File.createTempFile("sign", ".jpg").apply { writeBytes(byteArrayOf(9, 9)) }
        // Uses the lock list's file model, which the sign-in step shares.
        val files = model<FileViewModel>("lockList")
        // Uploaded under "signs", the folder the check below expects in the address.
        compose.runOnUiThread { files.upload("signs", Uri.fromFile(photo)) }
        // An upload from this model adds one sign-in record.
        await("the sign record") { server.table("signRecords").size() == 1 }
        // The record keeps the uploaded file's address.
        assertTrue(server.table("signRecords")[0].asJsonObject["img"].asString.contains("/files/signs/"))
        // The record belongs to lock 1.
        assertEquals(1, server.table("signRecords")[0].asJsonObject["lock_id"].asInt)
    }

    @Test
    fun signInOutOfRangeAndThroughTheMiniProgram() {
        // Opens the lock list with both rows.
        lockList()
        // getOrPut makes the entry if the second lock has none yet, so the flag is set either way.
        HxjBleClient.LOCKS.getOrPut("C0FFEE000002") { HxjBleClient.StandInLock() }.inRange = false
        // Tries to sign in at the second lock.
        tap("签到", 1)
        // The refusal is shown as a toast.
        toast("未在签到范围内")

        // With sign_type "mp", the next sign-in goes through the mini program named below.
        server.table("institutions")[0].asJsonObject.addProperty("sign_type", "mp")
        // The mini program's app id.
        server.table("institutions")[0].asJsonObject.addProperty("mp_appid", "wx0000000000000009")
        // Its original id.
        server.table("institutions")[0].asJsonObject.addProperty("mp_originalid", "gh_9")
        // The page the mini program opens.
        server.table("institutions")[0].asJsonObject.addProperty("mp_path", "pages/sign")
        // Puts the lock back in range.
        HxjBleClient.LOCKS["C0FFEE000002"]!!.inRange = true
        // runCatching turns a failing getApi into null, so a missing api counts as "before".
        val before = runCatching { Wxapi.getApi() }.getOrNull()
        // Signs in again at the second lock.
        tap("签到", 1)
        // A new api instance, compared by identity, shows that the sign-in made its own request.
        await("the mini program request") { runCatching { Wxapi.getApi() }.getOrNull().let { it != null && it !== before } }
    }

    @Test
    fun checkOutDeletesTheCardsOnTheLockThenCancels() {
        // The school has started both check-outs; the yueniao room has two cards, one of them
        // already gone from the lock.
        server.table("userLocks").forEach { it.asJsonObject.addProperty("is_cancel", 1) }
        // Ids 1 and 2 with their card numbers; only card 1 is also put on the lock below.
        for ((id, card) in listOf(1 to "A1B2C3D4", 2 to "0A0B0C0D")) {
            // Adds each card as a key record of user 1 on lock 1.
            server.table("keyRecords").add(JsonObject().apply {
                addProperty("user_id", 1); addProperty("lock_id", 1); addProperty("type", "card")
                addProperty("card_no", card); addProperty("lock_key_id", id)
            })
        }
        // The lock holds card 1 alone, so a deletion must cope with card 2 missing.
        lock.keys += StandInLock.Key().apply { keyType = 1; keyId = 1; content = "A1B2C3D4" }
        // The lock list needs a login.
        loggedIn()
        // Opens the lock list.
        go("lockList")
        // Both rows show the check-out button.
        await("the rows") { compose.onAllNodesWithText("退房").fetchSemanticsNodes().size == 2 }

        // A check-out the school turns down shows the row's buttons again.
        compose.runOnUiThread { model<UserLockViewModel>("lockList").update(2, false) }
        // With one check-out turned down, one check-out button is left.
        await("the row's buttons") { compose.onAllNodesWithText("退房").fetchSemanticsNodes().size == 1 }

        // A card list the server fails to give ends the deletion's spinner.
        failing("keyRecords", "user_id") { tap("退房", 0) }
        // The deletion's spinner flag is off again after the failure.
        assertEquals(false, model<LockViewModel>("lockList").isDeleteLoading.value)

        // Checks out of the first lock again, now with the card list working.
        tap("退房", 0)
        // The server marks the first check-out deleted.
        await("the check-out") { server.table("userLocks")[0].asJsonObject["is_delete"].asInt == 1 }
        // Card 1 was removed from the lock, and the missing card 2 did not stop the check-out.
        assertTrue(lock.keys.isEmpty())
        // The first lock's row leaves the list.
        await("the row to leave") { compose.onAllNodesWithText("101室").fetchSemanticsNodes().isEmpty() }

        // Reopens the lock list.
        go("lockList")
        // One check-out button is left.
        await("the other row") { compose.onAllNodesWithText("退房").fetchSemanticsNodes().size == 1 }
        // Checks out of the second lock.
        tap("退房", 0)
        // The server marks the second check-out deleted.
        await("the tongxin check-out") { server.table("userLocks")[1].asJsonObject["is_delete"].asInt == 1 }
    }
}
