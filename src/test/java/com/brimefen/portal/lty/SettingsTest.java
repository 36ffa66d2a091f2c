/*
 * Drives the settings hub, customer service, feedback, about, update, crash handling and seed-code
 * query screens under Robolectric, and also calls HttpApi methods directly with no screen
 * involved. Each test starts the server through Screens.startServer before it builds any activity.
 * Moves between screens are checked by reading the next started intent from the activity's shadow,
 * then opening it with Screens.open or returning a result with receiveResult. Answers that arrive
 * later are awaited with Screens.waitFor on a toast, a label or a one-slot array filled by a
 * Screens.answer callback. Singletons such as UserInfoUtil and UpdateUtil carry state from one
 * step to the next, so the order of sign-in, logout and restart calls matters.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AboutActivity;
import com.brimefen.portal.lty.ui.activity.BarcodeActivity;
import com.brimefen.portal.lty.ui.activity.CustomServiceActivity;
import com.brimefen.portal.lty.ui.activity.FeedBackActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.ProtocalActivity;
import com.brimefen.portal.lty.ui.activity.SecurityQueryActivity;
import com.brimefen.portal.lty.ui.activity.SystemSettingActivity;
import com.brimefen.portal.lty.util.UpdateUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Settings, support, update, crash capture and security query, and the client calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds a new SystemSettingActivity through create, start and resume, with no intent.
     * newMessageSwitchIsKept builds a second one to read the stored switch value back.
     */
    private static ActivityController<SystemSettingActivity> settings() {
        return Robolectric.buildActivity(SystemSettingActivity.class).setup();
    }

    @Test
    public void settingsHubFollowsTheLoginState() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String phone = Screens.signIn(main);
        // Signs in first so a real account exists, then drops the stored login response and sets
        // the logged-out flag, so the hub opens logged out while the phone number stays usable for
        // the later login.
        UserInfoUtil.getInstance().delLoginResp();
        UserInfoUtil.getInstance().setLoginState(false);
        main.findViewById(R.id.tab_five).performClick();
        main.findViewById(R.id.rl_me_setting).performClick();
        // Reuses the intent that the me tab's settings row started, so the hub is built the same
        // way the main screen launches it.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<SystemSettingActivity> c = Robolectric.buildActivity(SystemSettingActivity.class, open).setup();
        Activity hub = c.get();
        // While logged out, the exit row is gone (GONE, not just invisible).
        assertEquals(View.GONE, hub.findViewById(R.id.ss_exit).getVisibility());
        hub.findViewById(R.id.ss_cservice).performClick();
        assertEquals(CustomServiceActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.ss_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.ss_feedback).performClick();
        // Feedback opened from settings carries key_is_from_system_setting set to true. The
        // default of false makes a missing extra fail the check.
        assertTrue(shadowOf(hub).getNextStartedActivity().getBooleanExtra("key_is_from_system_setting", false));

        // While logged out, the change-password row leads to LoginActivity. Logging in there with
        // the same phone and Screens.PASSWORD restores the session.
        hub.findViewById(R.id.ss_modifypwd).performClick();
        Activity login = Screens.follow(hub);
        assertTrue(login instanceof LoginActivity);
        Screens.type(login, R.id.et_username, phone);
        Screens.type(login, R.id.et_password, Screens.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Screens.waitFor(login::isFinishing);
        // The hub is paused and resumed before the check. The exit row is then expected to show
        // once the hub resumes with the new login state.
        c.pause().resume();
        assertTrue(hub.findViewById(R.id.ss_exit).isShown());
    }

    @Test
    public void newMessageSwitchIsKept() throws Exception {
        Screens.startServer();
        Activity hub = settings().get();
        CheckBox cb = hub.findViewById(R.id.ss_newmsg_cb);
        // A fresh environment starts with the switch checked. One click turns it off,
        // UIHelper.isNotificationAccept reports the change, and a second hub instance also shows
        // it unchecked, so the value outlives the first activity.
        assertTrue(cb.isChecked());
        cb.performClick();
        assertFalse(UIHelper.isNotificationAccept(hub));
        assertFalse(((CheckBox) settings().get().findViewById(R.id.ss_newmsg_cb)).isChecked());
    }

    @Test
    public void cacheIsSizedAndCleared() throws Exception {
        Screens.startServer();
        // Writes a 4096-byte file under Constants.AREA_FILE_PATH and, once the hub exists, a
        // 2048-byte file in its cache dir. Both places count toward the cache, and both files must
        // be deleted by the clear.
        File area = new File(Constants.AREA_FILE_PATH, "area.json");
        area.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(area)) {
            out.write(new byte[4096]);
        }
        Activity hub = settings().get();
        File cached = new File(hub.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[2048]);
        TextView size = hub.findViewById(R.id.ss_clearcache_text);
        // Only the label's form is checked: digits with an optional dot, then KB or MB (for
        // example "6KB" or "0.01MB"). The exact figure is not asserted.
        assertTrue(size.getText().toString(), size.getText().toString().matches("[\\d.]+(KB|MB)"));
        hub.findViewById(R.id.ss_clearcache).performClick();
        List<String> texts = new ArrayList<>();
        // Screens.find returns the view with the confirm text and fills texts. The list must then
        // contain the question and the decline label, which shows the dialog is the clear-cache
        // prompt.
        View now = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即清理", texts);
        assertTrue(texts.toString(), texts.contains("是否清空缓存?") && texts.contains("暂不清理"));
        // Toasts are reset before the click, so the wait below can only match a toast raised by
        // this clear.
        ShadowToast.reset();
        now.performClick();
        // The label reads 0KB right after the click. The success toast may come later, which is
        // why the next step waits for it.
        assertEquals("0KB", size.getText().toString());
        Screens.waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(area.exists() || cached.exists());
    }

    @Test
    public void customerServiceDialsAndGatesFeedback() throws Exception {
        Screens.startServer();
        Activity cs = Robolectric.buildActivity(CustomServiceActivity.class).setup().get();
        cs.findViewById(R.id.cs_service).performClick();
        Intent dial = shadowOf(cs).getNextStartedActivity();
        // ACTION_DIAL opens the dialer without placing the call. The tel: URI is compared as a
        // literal string.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:999999999", dial.getDataString());
        cs.findViewById(R.id.cs_feedback).performClick();
        // While logged out, feedback starts LoginActivity for a result with request code 2321.
        ShadowActivity.IntentForResult login = shadowOf(cs).getNextStartedActivityForResult();
        assertEquals(2321, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Screens.signIn(cs);
        // After signing in, returning RESULT_OK for that same request makes the screen go on to
        // FeedBackActivity.
        shadowOf(cs).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(cs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Screens.startServer();
        Activity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Screens.signIn(fb);
        View commit = fb.findViewById(R.id.fb_commit);
        // Screens.toastOn clicks commit while the content is empty and returns the prompt toast.
        // After text is typed, commit finishes the screen and shows the thanks toast.
        assertEquals("请给我们您最宝贵的意见，劳烦填写", Screens.toastOn(commit));
        Screens.type(fb, R.id.fb_content, "希望增加玉米行情");
        commit.performClick();
        Screens.waitFor(fb::isFinishing);
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndAgreement() throws Exception {
        Screens.startServer();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label has a leading v and two spaces after the colon, built from version
        // 1.0.0.
        assertEquals("当前版本 :  v1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.rl_protocal).performClick();
        assertEquals(ProtocalActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Screens.startServer();
        // Arbitrary bytes used as the package. They are compared byte for byte with the file that
        // gets installed.
        byte[] apk = "lty 2.0.0 package".getBytes(StandardCharsets.UTF_8);
        try {
            // Resets the updater singleton so the next screen checks for an update again. The
            // finally block puts release 1.0.0 back and resets once more, so later tests see no
            // pending update.
            Screens.restart(UpdateUtil.class);
            // Offers 2.0.0 as a non-forced release. The dialog is awaited because the version
            // check answers later, after AboutActivity is set up.
            StandInServer.release("2.0.0", "修复若干问题", false, apk);
            Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog offer = ShadowDialog.getLatestDialog();
            List<String> texts = new ArrayList<>();
            View update = Screens.find(offer.getWindow().getDecorView(), "立即更新", texts);
            assertTrue(texts.toString(), texts.contains("发现新版本") && texts.contains("修复若干问题") && texts.contains("稍后再说"));
            // A non-forced offer can be dismissed.
            assertTrue(shadowOf(offer).isCancelable());
            ShadowToast.reset();
            update.performClick();
            assertEquals("开始下载，请稍候...", ShadowToast.getTextOfLatestToast());
            // A one-slot array lets the lambda keep the intent it polled, because a local variable
            // captured by a lambda must be effectively final.
            Intent[] install = new Intent[1];
            Screens.waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The install intent's data path points to the saved package. Its bytes must equal the
            // ones served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

            // A forced release, seen by a new start of the app: no way past it but to update or leave.
            Screens.restart(UpdateUtil.class);
            StandInServer.release("2.0.1", "重要更新", true, apk);
            Activity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
            // Waits for a dialog other than the first offer, because getLatestDialog keeps
            // returning that one until a new dialog appears.
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
            Dialog forced = ShadowDialog.getLatestDialog();
            texts.clear();
            View leave = Screens.find(forced.getWindow().getDecorView(), "退出应用", texts);
            // For a forced release, the notes are followed by two newlines and the cannot-use
            // notice, and the dialog cannot be cancelled.
            assertTrue(texts.toString(), texts.contains("重要更新\n\n如不更新将无法使用") && texts.contains("立即更新"));
            assertFalse(shadowOf(forced).isCancelable());
            leave.performClick();
            // Leaving finishes the screen and kills this process's own pid.
            assertTrue(again.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Runs even if an assertion failed, so the forced release never leaks into other
            // tests.
            StandInServer.release("1.0.0", "首个版本", false, apk);
            Screens.restart(UpdateUtil.class);
        }
    }

    @Test
    public void crashIsLoggedAndAnnounced() throws Exception {
        Screens.startServer();
        CrashHandler handler = CrashHandler.getInstance();
        // The singleton must be the default handler itself, compared by identity.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == handler);
        // uncaughtException runs this, then waits 3 s, finishes every activity and ends the process.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException2", Throwable.class);
        // handleException2 is private, so it is made accessible before the call. Calling it
        // directly keeps the test process alive, and it returns true for this throwable.
        handle.setAccessible(true);
        ShadowToast.reset();
        assertEquals(true, handle.invoke(handler, new IllegalStateException("测试崩溃", new RuntimeException("根原因"))));
        Screens.waitFor(() -> "很抱歉,程序出现异常,即将退出".equals(ShadowToast.getTextOfLatestToast()));
        // Older logs may already exist, so the file that holds this crash's message is picked out.
        // Its header lines must name user test and version 1.0.0, and the cause's message must be
        // present too.
        File[] logs = handler.getLogFiles();
        assertNotNull(logs);
        String log = null;
        for (File f : logs) {
            String s = new String(Files.readAllBytes(f.toPath()));
            if (s.contains("测试崩溃")) log = s;
        }
        assertNotNull(log);
        assertTrue(log, log.startsWith("UserName:test\nAppVersion:1.0.0\n") && log.contains("SdkVerion:") && log.contains("根原因"));
    }

    @Test
    public void seedCodeIsQueriedTypedOrEntered() throws Exception {
        Screens.startServer();
        Activity query = Robolectric.buildActivity(SecurityQueryActivity.class,
                new Intent().putExtra("name", "防伪查询")).setup().get();
        TextView result = query.findViewById(R.id.tv_securityQuery_result);
        View search = query.findViewById(R.id.iv_securityQuery_search);
        // Searching with an empty keyword gives the prompt toast. A typed code leads to a result
        // that names the variety.
        assertEquals("请输入种子条形码", Screens.toastOn(search));
        Screens.type(query, R.id.et_securityQuery_keyword, "6901234567892");
        search.performClick();
        Screens.waitFor(() -> result.getText().toString().contains("皖稻153"));

        query.findViewById(R.id.iv_securityQuery_barcode).performClick();
        // The barcode button starts BarcodeActivity for a result with request code 100.
        ShadowActivity.IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        Activity barcode = Screens.open(scan.intent);
        TextView code = barcode.findViewById(R.id.et_barcode_searchKey);
        // An ACTION_UP at x = width - 1, y = 1 lands at the field's right end. With the field
        // empty it gives the prompt toast. With a code typed, it finishes the barcode screen.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, code.getWidth() - 1, 1, 0);
        ShadowToast.reset();
        code.onTouchEvent(tap);
        assertEquals("请输入种子条形码", ShadowToast.getTextOfLatestToast());
        code.setText("6909876543214");
        code.onTouchEvent(tap);
        assertTrue(barcode.isFinishing());
        // The barcode screen's result code and intent are passed to the query screen by hand,
        // because the two activities were built separately.
        shadowOf(query).receiveResult(scan.intent, shadowOf(barcode).getResultCode(), shadowOf(barcode).getResultIntent());
        Screens.waitFor(() -> result.getText().toString().contains("郑单958"));
    }

    /**
     * Runs one HttpApi call with a Screens.answer callback that stores the response body in a
     * one-slot array. It waits until the slot is filled and returns the body.
     */
    private static String ask(Consumer<HttpCallBack> call) throws Exception {
        final String[] body = new String[1];
        call.accept(Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        return body[0];
    }

    @Test
    public void clientCallsNoScreenMakesReachTheBackend() throws Exception {
        Screens.startServer();
        // A plain Activity hosts these calls because no screen of the app makes them.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String phone = Screens.signIn(host);
        final String ticket = UserInfoUtil.getInstance().getTicket();
        // The success code fragment, matched as text inside each raw JSON body.
        String ok = "\"code\":\"0000\"";
        assertTrue(ask(cb -> HttpApi.cardTransQry(host, "", cb)).contains("info_data_list"));
        assertTrue(ask(cb -> HttpApi.cardRankQry(host, "", "水稻", cb)).contains("\"crops_name\":\"水稻\""));
        assertTrue(ask(cb -> HttpApi.commentListQry(host, ticket, "", "", "1", "10", cb)).contains("evaluation_list"));
        assertTrue(ask(cb -> HttpApi.menuQry(host, ticket, "", cb)).contains("防伪查询"));
        assertTrue(ask(cb -> HttpApi.qryOptionsConfig(host, ticket, cb)).contains("种植信息"));
        assertTrue(ask(cb -> HttpApi.myAttention(host, ticket, cb)).contains(ok));
        assertTrue(ask(cb -> HttpApi.myCollection(host, ticket, cb)).contains(ok));
        assertTrue(ask(cb -> HttpApi.loan(host, ticket, "测试用户", phone, "安徽省合肥市", "340104199001011234", "收粮",
                "50000", "6", "", "2017-07-01", cb)).contains("贷款申请已提交"));
        assertTrue(ask(cb -> HttpApi.msgCheck(host, ticket, "0", "10A", "", cb)).contains("信息不存在"));
        // Requests an SMS code, then reads it back with StandInServer.smsCode so the password
        // change can use it along with the old password.
        ask(cb -> HttpApi.validCode(host, phone, cb));
        final String sms = StandInServer.smsCode(phone);
        assertTrue(ask(cb -> HttpApi.edit(host, ticket, phone, sms, Screens.PASSWORD, "new789", cb)).contains("密码修改成功"));
    }
}
