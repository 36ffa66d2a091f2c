/*
 * Drives the account screens under Robolectric with real clicks and typed text. Each test checks
 * the refusal toasts in the order a screen tests its fields, then the screen opened next, then the
 * login kept by the UserInfoUtil singleton. Tests start the server first, directly or through
 * signedIn. They reach it both through the screens and through HttpApi calls whose reply text
 * lands in a one-element array that Screens.waitFor polls until it is filled. Screens.follow
 * returns the activity a click started, so a test walks from screen to screen.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.encode.Des3;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.AblumPicturesActivity;
import com.brimefen.portal.lty.ui.activity.DynamicEditActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyCropsActivity;
import com.brimefen.portal.lty.ui.activity.PerfectActivity;
import com.brimefen.portal.lty.ui.activity.RegisterActivity;
import com.brimefen.portal.lty.ui.activity.RegisterSucceedActivity;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Account and profile: log in, register, passwords, the Me tab, profile, avatar, status line, QR code, log out, agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The main screen turned to the Me tab. */
    private static Activity meTab() throws Exception {
        // setup() runs create, start and resume, so the tab bar exists before the Me tab is
        // clicked.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_five).performClick();
        Screens.waitFor(() -> true);
        return main;
    }

    /**
     * Signs in from a bare Activity, so tests that open their own screens have a logged-in user
     * without passing through the Me tab. The bare host also serves as the Context for their
     * Intents and HttpApi calls.
     */
    private static Activity signedIn() throws Exception {
        Screens.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Screens.signIn(host);
        return host;
    }

    /** Clicks and returns the toast the server's answer brings. */
    private static String answerOn(View v) throws Exception {
        // Clearing the last toast means the wait below can only end on a toast shown after this
        // click, not on one left from an earlier step.
        ShadowToast.reset();
        v.performClick();
        // This waits for any toast at all, so it is meant for clicks whose toast comes after a
        // server reply. toastOn is used where the screen answers by itself.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The dialog is looked up by its fragment tag, and its view holds the fields the test types
     * into and the buttons it clicks.
     */
    private static View dialogView(Activity a, String tag) throws Exception {
        return ((DialogFragment) Screens.fragment(a, tag)).getView();
    }

    @Test
    public void logInFromMeTab() throws Exception {
        Screens.startServer();
        Activity main = meTab();
        String phone = Screens.signIn(main);
        // The user id is read before delLoginResp drops the login, because the password preference
        // file checked at the end is named after it.
        String userId = UserInfoUtil.getInstance().getUserId();
        // With the login dropped, the Me tab offers its log-in button, while the phone number
        // stays remembered, as the prefilled username below shows.
        UserInfoUtil.getInstance().delLoginResp();
        main.findViewById(R.id.btn_login_me).performClick();
        Activity login = Screens.follow(main);
        assertEquals(phone, Screens.text(login, R.id.et_username));
        View btn = login.findViewById(R.id.btn_login);
        // The checks come in a fixed order: empty username, empty password, then an invalid phone.
        // Each field is filled just enough to reach the next message; for example "123" with a
        // password passes the first two checks and fails the phone check.
        Screens.type(login, R.id.et_username, "");
        assertEquals(login.getString(R.string.null_username), Screens.toastOn(btn));
        Screens.type(login, R.id.et_username, "123");
        assertEquals(login.getString(R.string.null_pwd), Screens.toastOn(btn));
        Screens.type(login, R.id.et_password, "wrong1");
        assertEquals(login.getString(R.string.unvalidated_phone), Screens.toastOn(btn));
        Screens.type(login, R.id.et_username, phone);
        // With a valid number the request reaches the server, and a wrong password brings its
        // refusal while the login state stays off.
        assertEquals("手机号或密码错误", answerOn(btn));
        assertFalse(UserInfoUtil.getInstance().getLoginState());

        Screens.type(login, R.id.et_password, Screens.PASSWORD);
        btn.performClick();
        assertTrue(Screens.follow(login) instanceof MainActivity);
        assertTrue(login.isFinishing() && UserInfoUtil.getInstance().getLoginState());
        // The preference file is "lty.pref." plus the user id. Its key_password must differ from
        // the plain password, yet Des3.decode must give it back.
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("lty.pref." + userId, Context.MODE_PRIVATE).getString("key_password", "");
        assertNotEquals(Screens.PASSWORD, kept);
        assertEquals(Screens.PASSWORD, Des3.decode(kept));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Screens.startServer();
        Activity main = meTab();
        main.findViewById(R.id.btn_register_me).performClick();
        Activity reg = Screens.follow(main);
        // The picker's first child is the row container. Its rows appear asynchronously, hence the
        // wait for exactly two.
        ViewGroup types = (ViewGroup) ((ViewGroup) reg.findViewById(R.id.cv_user_type)).getChildAt(0);
        Screens.waitFor(() -> types.getChildCount() == 2);
        assertEquals("粮贩", ((TextView) types.getChildAt(1).findViewById(R.id.tv)).getText().toString());

        View next = reg.findViewById(R.id.tv_right);
        // The first step checks, in order, that a phone is present, its format, whether it is
        // taken, and then the password rules.
        assertEquals("请输入您的手机号", Screens.toastOn(next));
        Screens.type(reg, R.id.et_register_phone, "12345");
        assertEquals("请输入正确的手机号", Screens.toastOn(next));
        Screens.type(reg, R.id.et_register_phone, "13900000001");
        Screens.type(reg, R.id.et_register_pwd, Screens.PASSWORD);
        // 13900000001 is already registered. The first click waits for the server's toast, while a
        // repeat click gets its toast on the spot with different wording.
        assertEquals("该手机号已注册", answerOn(next));
        assertEquals("该手机号已经注册", Screens.toastOn(next));
        // A fresh number from the clock: microseconds modulo 10^8 give eight zero-padded digits
        // after 138. For example, 1234567890123456 ns is 1234567890123 µs, whose last eight digits
        // give 13867890123, so reruns against the same server rarely collide.
        String phone = String.format("138%08d", (System.nanoTime() / 1000) % 100000000);
        Screens.type(reg, R.id.et_register_phone, phone);
        // Password checks, in order: empty, shorter than six characters ("abc12" has five), and
        // equal to 123456.
        Screens.type(reg, R.id.et_register_pwd, "");
        assertEquals("请设置您的登录密码", Screens.toastOn(next));
        Screens.type(reg, R.id.et_register_pwd, "abc12");
        assertEquals("密码至少6位", Screens.toastOn(next));
        Screens.type(reg, R.id.et_register_pwd, "123456");
        assertEquals("密码不能为123456", Screens.toastOn(next));
        Screens.type(reg, R.id.et_register_pwd, Screens.PASSWORD);
        next.performClick();
        // Passing the first step shows the second-step panel, where the code request, name,
        // introducer and type live.
        Screens.waitFor(() -> reg.findViewById(R.id.view_register_info).isShown());

        reg.findViewById(R.id.btn_getcode).performClick();
        Screens.waitFor(() -> reg.findViewById(R.id.tv_succeed).isShown());
        // The confirmation line is the msg_sended string with the phone appended, so it shows the
        // number the code went to.
        assertEquals(reg.getString(R.string.msg_sended) + phone, Screens.text(reg, R.id.tv_succeed));
        View submit = reg.findViewById(R.id.btn_next_and_confirm);
        assertEquals("请输入验证码", Screens.toastOn(submit));
        // smsCode reads back the code the server issued for this phone, so the test types it as a
        // user would from the message.
        Screens.type(reg, R.id.et_validate_code, StandInServer.smsCode(phone));
        assertEquals("请输入您的姓名", Screens.toastOn(submit));
        Screens.type(reg, R.id.et_username, "王粮贩");
        // An introducer number is optional, but if given it must be valid. Clearing it moves the
        // checks on to the identity type.
        Screens.type(reg, R.id.et_introducer_phone, "123");
        assertEquals("请输入正确的介绍人手机号码", Screens.toastOn(submit));
        Screens.type(reg, R.id.et_introducer_phone, "");
        assertEquals("请选择您的身份属性", Screens.toastOn(submit));
        // Picks the second type, the one whose label was checked at the start. That is why the new
        // login is not a peasant at the end.
        types.getChildAt(1).performClick();
        assertEquals("请认真参阅《粮田易服务平台软件许可及服务协议》", Screens.toastOn(submit));
        ((CheckBox) reg.findViewById(R.id.cb_protocal)).setChecked(true);
        submit.performClick();
        assertTrue(Screens.follow(reg) instanceof RegisterSucceedActivity);
        // A successful registration leaves a stored login response whose account number is the new
        // phone.
        assertEquals(phone, UserInfoUtil.getInstance().getLoginResp().getAcc_nbr());
        assertFalse(UserInfoUtil.getInstance().isPeasant());
    }

    @Test
    public void afterRegisterChoice() throws Exception {
        Activity host = signedIn();
        // Each button is tested on its own freshly opened success screen, since the first click
        // leaves for the main screen.
        Activity done = Screens.open(new Intent(host, RegisterSucceedActivity.class));
        done.findViewById(R.id.btn_use_soon).performClick();
        assertTrue(Screens.follow(done) instanceof MainActivity);

        Activity again = Screens.open(new Intent(host, RegisterSucceedActivity.class));
        again.findViewById(R.id.btn_perfect).performClick();
        Activity perfect = Screens.follow(again);
        // The success screen finishes when it hands over to the profile screen, and that screen's
        // back button leads to the main screen.
        assertTrue(perfect instanceof PerfectActivity && again.isFinishing());
        perfect.findViewById(R.id.tv_left).performClick();
        assertTrue(Screens.follow(perfect) instanceof MainActivity);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        Screens.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String phone = Screens.signIn(host);
        // The login is dropped but the phone is known, so the reset runs for a real account while
        // logged out.
        UserInfoUtil.getInstance().delLoginResp();
        Activity login = Screens.open(new Intent(host, LoginActivity.class));
        // the title's right button (注册) stands clear of 返回
        assertTrue(login.findViewById(R.id.tv_right).getLeft() > login.findViewById(R.id.tv_left).getRight());
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity reset = Screens.follow(login);
        // Both buttons check the phone first. The reset button then checks the code, the password,
        // the confirmation and their match, in that order.
        View getCode = reset.findViewById(R.id.btn_getcode), btn = reset.findViewById(R.id.btn_reset);
        assertEquals("请输入您的手机号", Screens.toastOn(getCode));
        assertEquals("请输入您的手机号", Screens.toastOn(btn));
        Screens.type(reset, R.id.et_phone, phone);
        assertEquals("请输入您的验证码", Screens.toastOn(btn));
        getCode.performClick();
        Screens.waitFor(() -> reset.findViewById(R.id.tv_succeed).isShown());
        assertEquals("短信已成功发送至:" + phone, Screens.text(reset, R.id.tv_succeed));
        Screens.type(reset, R.id.et_validcode, StandInServer.smsCode(phone));
        assertEquals("请设置您的密码", Screens.toastOn(btn));
        Screens.type(reset, R.id.et_password, "xyz789");
        assertEquals("请再次确认您的密码", Screens.toastOn(btn));
        Screens.type(reset, R.id.et_repassword, "xyz780");
        assertEquals("两次输入不一致，请重新输入", Screens.toastOn(btn));
        Screens.type(reset, R.id.et_repassword, "xyz789");
        assertEquals("密码重置成功，请重新登录", answerOn(btn));
        assertTrue(Screens.follow(reset) instanceof LoginActivity);

        // Logging in again through HttpApi with the new password checks the change on the server
        // itself, apart from anything the screens store.
        String[] body = new String[1];
        HttpApi.login(host, phone, "xyz789", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        assertTrue(body[0], body[0].contains("\"AT00\""));
    }

    @Test
    public void changePassword() throws Exception {
        Screens.startServer();
        Activity main = meTab();
        Screens.signIn(main);
        main.findViewById(R.id.rl_me_setting).performClick();
        Activity settings = Screens.follow(main);
        settings.findViewById(R.id.ss_modifypwd).performClick();
        Activity modify = Screens.follow(settings);
        View commit = modify.findViewById(R.id.mp_commit);
        assertEquals("请输入当前密码", Screens.toastOn(commit));
        // A wrong current password is refused at once with a toastOn message, before the
        // new-password checks are reached.
        Screens.type(modify, R.id.mp_old_pwd, "nope12");
        assertEquals("当前密码错误", Screens.toastOn(commit));
        Screens.type(modify, R.id.mp_old_pwd, Screens.PASSWORD);
        assertEquals("请输入新密码", Screens.toastOn(commit));
        // Length is checked only after both new fields are filled, so "new" in both passes the
        // presence checks and fails the six-character rule.
        Screens.type(modify, R.id.mp_new_pwd, "new");
        assertEquals("请输入确认密码", Screens.toastOn(commit));
        Screens.type(modify, R.id.mp_new_pwd_again, "new");
        assertEquals("新密码至少6位", Screens.toastOn(commit));
        Screens.type(modify, R.id.mp_new_pwd, "new789");
        // Six-character passwords that differ in the last character reach the match check.
        Screens.type(modify, R.id.mp_new_pwd_again, "new780");
        assertEquals("两次输入密码不一致", Screens.toastOn(commit));
        Screens.type(modify, R.id.mp_new_pwd_again, "new789");
        assertEquals("密码修改成功", answerOn(commit));
        assertTrue(modify.isFinishing());
        // After a confirmed change, the stored password follows the new value.
        assertEquals("new789", UserInfoUtil.getInstance().getPassword());
    }

    @Test
    public void meTabSummary() throws Exception {
        Activity host = signedIn();
        String[] body = new String[1];
        // The status line is set on the server before the Me tab opens, so the tab's own query has
        // a known value to show after its prefix.
        HttpApi.userProperty(host, UserInfoUtil.getInstance().getTicket(), "新粮上市", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        Activity main = meTab();
        Screens.waitFor(() -> Screens.text(main, R.id.tv_dynamic_state).equals("动态:新粮上市"));
        // The text list must hold the display name, the follow count, the account number and the
        // certification prompt; on failure the list itself is printed.
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("测试用户", "关注0",
                UserInfoUtil.getInstance().getLoginResp().getAcc_nbr(), "申请认证")));
        // The visitor panel is hidden once a user is signed in.
        assertEquals(View.GONE, main.findViewById(R.id.ll_visitor).getVisibility());
        main.findViewById(R.id.rl_me_myCrop).performClick();
        // getNextStartedActivity only records the intent, so the crops screen is checked by class
        // name without being run.
        assertEquals(MyCropsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completeProfileWithAddress() throws Exception {
        Activity host = signedIn();
        Activity main = meTab();
        // Tapping the avatar opens the profile form, which checks the name first and then the
        // address.
        main.findViewById(R.id.iv_me_head).performClick();
        Activity perfect = Screens.follow(main);
        View submit = perfect.findViewById(R.id.btn_submit);
        Screens.type(perfect, R.id.et_meinfo_name, "");
        assertEquals("请输入姓名", Screens.toastOn(submit));
        Screens.type(perfect, R.id.et_meinfo_name, "李农");
        assertEquals("请选择地址", Screens.toastOn(submit));

        // The address screen refuses an empty area. The area dialog, tagged "area", is filled one
        // level at a time, and btn_ok joins the three levels into one line.
        perfect.findViewById(R.id.ll_meinfo_address).performClick();
        Activity where = Screens.follow(perfect);
        assertEquals("区域信息为空，请选择区域", Screens.toastOn(where.findViewById(R.id.btn_submit)));
        where.findViewById(R.id.ll1).performClick();
        View areas = dialogView(where, "area");
        Screens.pickArea(areas, R.id.ll1, "安徽省");
        Screens.pickArea(areas, R.id.ll2, "合肥市");
        Screens.pickArea(areas, R.id.ll3, "肥西县");
        areas.findViewById(R.id.btn_ok).performClick();
        assertEquals("安徽省合肥市肥西县", Screens.text(where, R.id.tv_area));

        Address place = new Address(Locale.CHINA);
        place.setLatitude(31.72);
        place.setLongitude(117.16);
        place.setAddressLine(0, "安徽省合肥市肥西县上派镇");
        place.setFeatureName("上派镇");
        // The geocoder is primed with one address, and the map screen then lists two rows. The
        // later field text equals the address line set here.
        shadowOf(GeoCoder.androidGeocoder()).setFromLocation(Collections.singletonList(place));
        where.findViewById(R.id.ll2).performClick();
        Activity map = Screens.follow(where);
        ListView places = map.findViewById(R.id.lv);
        Screens.waitFor(() -> places.getAdapter().getCount() == 2);
        // Picks row 1. The title's right button then returns it, and the map screen finishes.
        places.performItemClick(null, 1, 1);
        map.findViewById(R.id.tv_right).performClick();
        Screens.waitFor(map::isFinishing);
        // receiveResult feeds the map's result back to the address screen; Robolectric matches it
        // to the request by the intent the address screen started.
        shadowOf(where).receiveResult(map.getIntent(), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("安徽省合肥市肥西县上派镇", Screens.text(where, R.id.et_address));
        where.findViewById(R.id.btn_submit).performClick();
        // The same hand-off carries the chosen address from the address screen back to the profile
        // form.
        shadowOf(perfect).receiveResult(where.getIntent(), Activity.RESULT_OK, shadowOf(where).getResultIntent());
        assertEquals("安徽省合肥市肥西县上派镇", Screens.text(perfect, R.id.tv_meinfo_address));

        // After the address, the form asks for sex and then a crop choice, both made here before
        // the save.
        assertEquals("请选择您的性别", Screens.toastOn(submit));
        perfect.findViewById(R.id.rb_meinfo_sex_male).performClick();
        ((CheckBox) perfect.findViewById(R.id.cb1)).setChecked(true);
        assertEquals("个人信息保存成功", answerOn(submit));
        assertTrue(perfect.isFinishing());
        LoginResp me = UserInfoUtil.getInstance().getLoginResp();
        // The four saved fields are joined into one string so a single assertion shows them all.
        // Sex and crop preference both come back as 1 after these choices.
        assertEquals("李农 安徽省合肥市肥西县 1 1", me.getUser_name() + " " + me.getArea() + " " + me.getSex() + " " + me.getCrops_preference());
        String[] body = new String[1];
        // Reading the profile back from the server shows that the detailed address and the name
        // were stored there, not only locally.
        HttpApi.userGet(host, me.getAcc_nbr(), Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        assertTrue(body[0], body[0].contains("上派镇") && body[0].contains("李农"));
    }

    @Test
    public void changeAvatarByCameraOrAlbum() throws Exception {
        Activity host = signedIn();
        // The avatar is fetched from this URL at the end. A 200 reply shows the upload reached the
        // download store under the user's id.
        String avatar = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + UserInfoUtil.getInstance().getUserId() + ".png";
        Activity perfect = Screens.open(new Intent(host, PerfectActivity.class).putExtra(PerfectActivity.KEY_FROM, PerfectActivity.FROM_OTHER));
        perfect.findViewById(R.id.rl_meinfo_head).performClick();
        // Entry 0 of the dialog tagged "list" leads to the camera and entry 1 to the album, as the
        // intents that follow show.
        Screens.pick(perfect, "list", 0);
        Intent camera = shadowOf(perfect).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data. The app follows with a crop request, whose result
        // brings the 8×8 bitmap under the "data" extra.
        shadowOf(perfect).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(perfect).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        ShadowToast.reset();
        shadowOf(perfect).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // A real HTTP request to the avatar URL, so this check depends on the server serving the
        // file.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());

        perfect.findViewById(R.id.rl_meinfo_head).performClick();
        Screens.pick(perfect, "list", 1);
        Activity album = Screens.follow(perfect);
        // The album is opened for at most one picture.
        assertEquals(1, album.getIntent().getIntExtra(AblumActivity.KEY_MAX_IMG, 0));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        // The picture list is delivered straight to the album's onActivityResult with its request
        // code. The album finishes after passing the path on, and the upload toast follows.
        shadowOf(album).callOnActivityResult(AblumActivity.REQUEST_CODE_PICS, Activity.RESULT_OK,
                new Intent().putExtra(AblumPicturesActivity.KEY_RESULT_LIST, new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertTrue(album.isFinishing());
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editStatusLine() throws Exception {
        Activity host = signedIn();
        String[] body = new String[1];
        HttpApi.userProperty(host, UserInfoUtil.getInstance().getTicket(), "新粮上市", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        Activity main = meTab();
        // The tab's own query lands first, so its answer cannot overwrite the edit below.
        Screens.waitFor(() -> Screens.text(main, R.id.tv_dynamic_state).equals("动态:新粮上市"));
        // The status editor is a dialog fragment tagged "dynamic_edit".
        main.findViewById(R.id.ibtn_me_edit).performClick();
        View editor = dialogView(main, "dynamic_edit");
        // A lone space is refused as empty, so blank text does not pass the check.
        Screens.type(editor, R.id.dynamic_edit, " ");
        assertEquals("动态不能为空!", Screens.toastOn(editor.findViewById(R.id.dynamic_commit)));
        Screens.type(editor, R.id.dynamic_edit, "今天卖玉米");
        assertEquals("动态更新成功", answerOn(editor.findViewById(R.id.dynamic_commit)));
        // After the server confirms, the Me tab shows the new line without another query.
        assertEquals("动态:今天卖玉米", Screens.text(main, R.id.tv_dynamic_state));

        // The standalone editor runs the same checks. On success it finishes with
        // DYNAMIC_RESULT_CODE and the text under "dynamic_content".
        Activity popup = Robolectric.buildActivity(DynamicEditActivity.class).setup().get();
        assertEquals("动态不能为空!", Screens.toastOn(popup.findViewById(R.id.dynamic_commit)));
        Screens.type(popup, R.id.dynamic_edit, "明天收小麦");
        assertEquals("动态更新成功", answerOn(popup.findViewById(R.id.dynamic_commit)));
        assertTrue(popup.isFinishing());
        assertEquals(DynamicEditActivity.DYNAMIC_RESULT_CODE, shadowOf(popup).getResultCode());
        assertEquals("明天收小麦", shadowOf(popup).getResultIntent().getStringExtra("dynamic_content"));
    }

    @Test
    public void myQrCode() throws Exception {
        // Only the sign-in matters here; the host it returns is not needed.
        signedIn();
        Activity main = meTab();
        main.findViewById(R.id.iv_me_2barcode).performClick();
        Activity qr = Screens.follow(main);
        assertTrue(Screens.texts(qr).contains("二维码分享"));
        ImageView code = qr.findViewById(R.id.iv_my2Barcode_2Barcode);
        // The code image starts as the loading drawable, and the wait ends once a drawable from
        // another source replaces it.
        Screens.waitFor(() -> shadowOf(code.getDrawable()).getCreatedFromResId() != R.drawable.img_qrcode_loading);
    }

    @Test
    public void logOutFromSettings() throws Exception {
        Screens.startServer();
        Activity main = meTab();
        Screens.signIn(main);
        // The ticket is saved before logging out so the server can be asked about it afterwards.
        String ticket = UserInfoUtil.getInstance().getTicket();
        main.findViewById(R.id.rl_me_setting).performClick();
        Activity settings = Screens.follow(main);
        assertTrue(settings.findViewById(R.id.ss_exit).isShown());
        settings.findViewById(R.id.ss_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // Screens.find looks through the dialog's views for the confirm button and collects every
        // text it passes into texts, so the prompt can be checked as well.
        View yes = Screens.find(confirm.getWindow().getDecorView(), "确认退出", texts);
        assertTrue(texts.toString(), texts.contains("确认退出登录吗？"));
        yes.performClick();
        assertTrue(Screens.follow(settings) instanceof LoginActivity);
        // Both the settings and main screens finish, leaving the login screen as the only one
        // open.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(UserInfoUtil.getInstance().getLoginState());
        // The app's AUTHOR_0003 call ends the ticket on the server.
        String[] body = new String[1];
        // The query is repeated up to 20 times until a reply carries AT01, since the ticket may be
        // ended only after the screens have changed. body[0] is cleared first so each wait sees a
        // fresh reply.
        for (int i = 0; i < 20 && (body[0] == null || !body[0].contains("AT01")); i++) {
            body[0] = null;
            HttpApi.userProperty(main, ticket, "x", Screens.answer(body));
            Screens.waitFor(() -> body[0] != null);
        }
        assertTrue(body[0], body[0].contains("AT01"));
    }

    @Test
    public void readServiceAgreement() throws Exception {
        Screens.startServer();
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A fresh number, built as in registerWithSmsCode but with a 137 prefix, so the first step
        // passes and the agreement link appears.
        Screens.type(reg, R.id.et_register_phone, String.format("137%08d", (System.nanoTime() / 1000) % 100000000));
        Screens.type(reg, R.id.et_register_pwd, Screens.PASSWORD);
        reg.findViewById(R.id.tv_right).performClick();
        Screens.waitFor(() -> reg.findViewById(R.id.tv_protocal).isShown());
        reg.findViewById(R.id.tv_protocal).performClick();
        Activity agreement = Screens.follow(reg);
        List<String> texts = Screens.texts(agreement);
        // The last text on the screen must be the agreement body, which begins with the
        // agreement's title.
        assertTrue(texts.toString(), texts.contains("服务协议") && texts.get(texts.size() - 1).startsWith("粮田易服务平台软件许可及服务协议"));
        agreement.findViewById(R.id.tv_left).performClick();
        assertTrue(agreement.isFinishing());
    }
}
