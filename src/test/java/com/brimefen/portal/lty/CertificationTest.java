/*
 * Runs the certification screens under Robolectric against the server from Screens.startServer.
 * The tests fill forms, feed camera and album results in by hand, and read the stored application
 * back with detail(). The personal, enterprise and expert applications are types 0, 1 and 2. The
 * status list shows them as rows 0 to 2, detail and apply take them as strings, and a form learns
 * which one it serves from its auth_type and authState extras. apply submits straight through
 * HttpApi, so the amendment tests start from an application already on record.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.delegate.AuthEnterpDelegate;
import com.brimefen.portal.lty.delegate.AuthMainDelegate;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.ui.activity.AuthCommActivity;
import com.brimefen.portal.lty.ui.activity.AuthCommModActivity;
import com.brimefen.portal.lty.ui.activity.AuthEnterpActivity;
import com.brimefen.portal.lty.ui.activity.AuthEnterpModActivity;
import com.brimefen.portal.lty.ui.activity.AuthMainActivity;
import com.brimefen.portal.lty.ui.activity.AuthOrganizTypeActivity;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Certification: status list, personal/expert and enterprise applications, review and amendment of submitted data. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * An ID number the forms accept. 110105194912310021 differs only in its last character and is
     * refused, so the validity check looks at the final character.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Test
    public void statusListOpensFormsAndFollowsReview() throws Exception {
        Screens.startServer();
        Robolectric.setupActivity(AuthMainActivity.class);
        // Opening the status list before signing in brings an alert about the empty ticket, which
        // is why sign-in comes after.
        assertEquals("票据为空，点击确定退出应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String phone = Screens.signIn(Robolectric.setupActivity(Activity.class));
        // The controller is kept so that pause and resume can make the screen read the list again.
        ActivityController<AuthMainActivity> ctl = Robolectric.buildActivity(AuthMainActivity.class).setup();
        AuthMainActivity main = ctl.get();
        ListView list = main.findViewById(R.id.auth_main_lv);
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);

        Screens.tap(list, 0);
        Intent personal = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthCommActivity.class.getName(), personal.getComponent().getClassName());
        // Row 0 opens the personal form with auth_type 0 and state 10W while nothing has been
        // submitted.
        assertEquals(0, personal.getIntExtra("auth_type", -1));
        assertEquals("10W", personal.getStringExtra("authState"));
        Screens.tap(list, 1);
        assertEquals(AuthEnterpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the expert application (auth_type 2) with its description; afterwards enterprise is barred
        Screens.tap(list, 2);
        Activity expert = Screens.follow(main);
        assertEquals("专家认证", ((TextView) expert.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) expert.findViewById(R.id.auth_name)).setText("专家甲");
        ((EditText) expert.findViewById(R.id.auth_idcard)).setText(ID_CARD);
        ((EditText) expert.findViewById(R.id.auth_desc)).setText("水稻栽培二十年");
        // Both ID photos are taken with the camera helper, and the description must reach the
        // stored expert application.
        camera(expert, R.id.auth_idcard_f);
        camera(expert, R.id.auth_idcard_r);
        expert.findViewById(R.id.auth_commit).performClick();
        Screens.waitFor(expert::isFinishing);
        assertEquals("提交认证资料成功,请等待审核", ShadowToast.getTextOfLatestToast());
        String expertDetail = detail("2");
        assertTrue(expertDetail, expertDetail.contains("水稻栽培二十年"));

        // state() reads the static list the screen fills, so the wait ends when the re-read list
        // shows 10I for row 2.
        ctl.pause().resume();
        Screens.waitFor(() -> state(2).equals("10I"));
        Screens.tap(list, 2);
        assertEquals(main.getString(R.string.auth_ing), ShadowToast.getTextOfLatestToast());
        Screens.tap(list, 1);
        // An expert application in progress bars the enterprise row as well as its own.
        assertEquals("您已提交专家认证，无法提交企业认证", ShadowToast.getTextOfLatestToast());

        // Once the server records a review of type 2 for this phone, the next resume shows 10A and
        // the row answers with auth_finished.
        StandInServer.review(phone, "2", true, "");
        ctl.pause().resume();
        Screens.waitFor(() -> state(2).equals("10A"));
        Screens.tap(list, 2);
        assertEquals(main.getString(R.string.auth_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalApplicationChecksAndUploadsIdPhotos() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        // The Intent carries the same extras the status list passes for row 0.
        Activity form = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuthCommActivity.class)
                .putExtra("auth_type", 0).putExtra("authState", "10W"));
        assertEquals("个人认证", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        EditText name = form.findViewById(R.id.auth_name), id = form.findViewById(R.id.auth_idcard);
        // Screens.click clicks and expects the given toast. The order is name, ID presence, ID
        // validity, then both photos.
        Screens.click(form, R.id.auth_commit, "请输入真实姓名");
        name.setText("张三");
        Screens.click(form, R.id.auth_commit, "请输入身份证号码");
        id.setText("110105194912310021");
        Screens.click(form, R.id.auth_commit, "您输入的身份证号码不合法");
        id.setText(ID_CARD);
        Screens.click(form, R.id.auth_commit, "请上传身份证正反两面照片");

        camera(form, R.id.auth_idcard_f);
        // The front photo comes from the camera and the back from the album, so one submission
        // covers both photo sources.
        album(form, R.id.auth_idcard_r);
        form.findViewById(R.id.auth_commit).performClick();
        Screens.waitFor(form::isFinishing);
        assertEquals("提交认证资料成功,请等待审核", ShadowToast.getTextOfLatestToast());
        String detail = detail("0");
        assertTrue(detail, detail.contains("\"user_name\":\"张三\"") && detail.contains(ID_CARD) && detail.contains("UAUT001"));
    }

    @Test
    public void enterpriseApplicationPicksOrganisationType() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        Activity form = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuthEnterpActivity.class)
                .putExtra("auth_type", 1).putExtra("authState", "10W"));
        Screens.click(form, R.id.auth_enterp_commit, "请选择组织类型");

        form.findViewById(R.id.auth_enterp_type).performClick();
        // The type list is opened for a result. The test opens it from that intent and feeds its
        // result back under the matching request.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(AuthEnterpDelegate.REQUEST_CODE_AUTH_TYPE, pick.requestCode);
        Activity types = Screens.open(pick.intent);
        assertTrue(types instanceof AuthOrganizTypeActivity);
        // Row 2 of the type list is the cooperative type, whose label the form then shows.
        Screens.tap(types.findViewById(R.id.auth_organiztype_lv), 2);
        assertTrue(types.isFinishing());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("农村合作社", ((TextView) form.findViewById(R.id.auth_enterp_type)).getText().toString());

        Screens.click(form, R.id.auth_enterp_commit, "请输入企业/组织名称");
        ((EditText) form.findViewById(R.id.auth_enterp_name)).setText("丰收粮食合作社");
        Screens.click(form, R.id.auth_enterp_commit, "请上传营业执照照片");
        camera(form, R.id.auth_enterp_img);
        form.findViewById(R.id.auth_enterp_commit).performClick();
        Screens.waitFor(form::isFinishing);
        assertEquals("提交企业认证资料成功,请等待审核", ShadowToast.getTextOfLatestToast());
        String detail = detail("1");
        assertTrue(detail, detail.contains("丰收粮食合作社") && detail.contains("农村合作社") && detail.contains("EAUT003"));
    }

    @Test
    public void submittedPersonalDataIsShownAndAmended() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        // Two pictures are submitted. The edit grid shows one cell per picture plus one add cell,
        // so it holds 3: two pictures and the add cell.
        apply("0", "李四", ID_CARD, "", "", 2);
        Activity mod = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuthCommModActivity.class)
                .putExtra("auth_type", 0).putExtra("authState", "10I"));
        EditText name = mod.findViewById(R.id.auth_cmod_name);
        GridView pics = mod.findViewById(R.id.gv);
        Screens.waitFor(() -> "李四".equals(name.getText().toString()) && pics.getAdapter().getCount() == 3);
        assertEquals("个人认证资料", ((TextView) mod.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ID_CARD, ((EditText) mod.findViewById(R.id.auth_cmod_idcard)).getText().toString());

        // a photo is viewed and dropped, then taken anew
        pics.performItemClick(null, 0, 0);
        Intent browse = shadowOf(mod).getNextStartedActivity();
        // extras cross processes as copies on a device
        Activity photo = Screens.open(browse.putExtra("imgPathList", new ArrayList<>((List<?>) browse.getSerializableExtra("imgPathList"))));
        photo.findViewById(R.id.photo_bt_del).performClick();
        photo.findViewById(R.id.photo_bt_enter).performClick();
        assertEquals(2, pics.getAdapter().getCount());
        // With one photo left, the form refuses to submit.
        Screens.click(mod, R.id.auth_cmod_commit, "请上传身份证正反两面照片");
        // After the deletion, position 1 is the add cell, and a new shot brings the grid back to
        // 3.
        pics.performItemClick(null, 1, 1);
        shoot(mod);
        assertEquals(3, pics.getAdapter().getCount());

        name.setText("");
        Screens.click(mod, R.id.auth_cmod_commit, "请输入真实姓名");
        name.setText("李四光");
        mod.findViewById(R.id.auth_cmod_commit).performClick();
        Screens.waitFor(mod::isFinishing);
        assertEquals("提交个人认证资料成功,请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(detail("0").contains("李四光"));
    }

    @Test
    public void submittedEnterpriseDataIsShownAndAmended() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        // One picture plus the add cell gives the grid count of 2 awaited below. The type code
        // passed here comes back as the cooperative label.
        apply("1", "", "", "旧名合作社", "0703", 1);
        Activity mod = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AuthEnterpModActivity.class)
                .putExtra("auth_type", 1).putExtra("authState", "10I"));
        EditText name = mod.findViewById(R.id.auth_enterp_name);
        GridView pics = mod.findViewById(R.id.gv);
        Screens.waitFor(() -> "旧名合作社".equals(name.getText().toString()) && pics.getAdapter().getCount() == 2);
        assertEquals("农村合作社", ((TextView) mod.findViewById(R.id.auth_enterp_type)).getText().toString());

        name.setText("新名合作社");
        mod.findViewById(R.id.auth_enterp_commit).performClick();
        Screens.waitFor(mod::isFinishing);
        assertEquals("提交企业认证资料成功,请等待审核", ShadowToast.getTextOfLatestToast());
        String detail = detail("1");
        assertTrue(detail, detail.contains("新名合作社") && detail.contains("农村合作社"));
    }

    // ---- helpers ----

    /** A row's state as the status screen last read it. */
    private static String state(int row) {
        // Until the screen has loaded all three rows, "" is returned, so a wait keeps polling
        // instead of indexing an empty list.
        return AuthMainDelegate.mAuthData.size() == 3 ? AuthMainDelegate.mAuthData.get(row).authState : "";
    }

    /** Picks "拍照" in the photo menu and answers the camera with a picture written where the app asked. */
    private static void camera(Activity form, int imageView) throws Exception {
        form.findViewById(imageView).performClick();
        shoot(form);
    }

    private static void shoot(Activity form) throws Exception {
        // Entry 0 of the photo menu starts the camera for a result. The picture is written where
        // EXTRA_OUTPUT points, and the result carries no data because the file holds it.
        Screens.popupChoose(0);
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        writePicture(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** Picks "选择本地照片", then the first picture of the first album, as a user does. */
    private static void album(Activity form, int imageView) throws Exception {
        // nanoTime keeps each album picture's file name distinct across calls.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album_" + System.nanoTime() + ".jpg");
        writePicture(picture.getPath());
        // the phone's picture store as the album screen queries it: one picture in one album
        Screens.Media.photos.clear();
        Screens.Media.photos.add(new Object[]{"1", "b1", "相机", picture.getPath()});
        // Registering Screens.Media under MediaStore.AUTHORITY makes the album screen's media
        // queries reach the rows added above.
        Robolectric.buildContentProvider(Screens.Media.class).create(MediaStore.AUTHORITY);
        form.findViewById(imageView).performClick();
        Screens.popupChoose(1);
        Activity album = Screens.follow(form);
        GridView buckets = album.findViewById(R.id.gridview);
        buckets.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        Activity pictures = Screens.open(open.intent);
        GridView grid = pictures.findViewById(R.id.gridview);
        // The view the adapter makes for item 0 is clicked to select that picture. bt then returns
        // the selection, which is fed back to the album screen, and the album finishes after
        // passing it on.
        grid.getAdapter().getView(0, null, grid).performClick();
        pictures.findViewById(R.id.bt).performClick();
        shadowOf(album).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
        assertTrue(album.isFinishing());
    }

    private static void writePicture(String path) throws Exception {
        // The capture path can point into a folder that does not exist yet, so it is created
        // first.
        new File(path).getParentFile().mkdirs();
        // A one-colour 40×30 JPEG is enough for the forms and uploads to treat it as a photo.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The stored application as the app reads it back (SYS_USER_AUTINFOQRY). */
    private static String detail(String type) throws Exception {
        String[] body = new String[1];
        HttpApi.qryAuthDetail(RuntimeEnvironment.getApplication(), UserInfoUtil.getInstance().getTicket(), type, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        return body[0];
    }

    /** Uploads pictures and submits an application through the app's own client calls. */
    private static void apply(String type, String name, String idCard, String enterprise, String typeCode, int pictures) throws Exception {
        File[] files = new File[pictures];
        for (int i = 0; i < pictures; i++) {
            files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apply_" + System.nanoTime() + ".jpg");
            writePicture(files[i].getPath());
        }
        String ticket = UserInfoUtil.getInstance().getTicket();
        String[] body = new String[1];
        // The pictures are uploaded first, and the reply's data array becomes the picture list of
        // the application.
        HttpApi.uploadFile(RuntimeEnvironment.getApplication(), ticket, "1", Arrays.asList(files), Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        // The replace works on the whole JSON text, renaming every file_url key to download_url as
        // commitAuthInfo expects. Any value containing that text would change too.
        String pics = new org.json.JSONObject(body[0]).getJSONArray("data").toString().replace("file_url", "download_url");
        body[0] = null;
        HttpApi.commitAuthInfo(RuntimeEnvironment.getApplication(), ticket, type, name, idCard, enterprise, typeCode, "", pics, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        // The commit must answer with the quoted code 0000 before a test goes on to open the edit
        // screens.
        assertTrue(body[0], body[0].contains("\"0000\""));
    }
}
