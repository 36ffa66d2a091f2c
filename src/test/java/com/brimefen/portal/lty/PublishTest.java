/*
 * Robolectric tests of publishing trade listings. They cover the gates before a form opens (login,
 * location, expert role), the sale and buy forms with their field checks, the crop and spec
 * pickers, photos, the user's own listings and the two edit screens. Tests seed server state with
 * HttpApi calls whose answers land in a one-element body array awaited through Screens.waitFor.
 * Screens started for a result are run by hand: the test opens the started intent, acts on that
 * screen, then passes its result code and intent back with receiveResult. The helpers at the end
 * share these steps: open supplies the place extras the forms read, and publish sends listings the
 * way the forms do.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.ui.activity.BusinessActivity;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.BuyPublishActivity;
import com.brimefen.portal.lty.ui.activity.EditPublishBuyActivity;
import com.brimefen.portal.lty.ui.activity.EditPublishSaleActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyPublishActivity;
import com.brimefen.portal.lty.ui.activity.PerfectActivity;
import com.brimefen.portal.lty.ui.activity.PhotoActivity;
import com.brimefen.portal.lty.ui.activity.PicsEditActivity;
import com.brimefen.portal.lty.ui.activity.PublishSucceedActivity;
import com.brimefen.portal.lty.ui.activity.SalePublishActivity;
import com.brimefen.portal.lty.ui.activity.SpecSelectActivity;
import com.brimefen.portal.lty.ui.fragment.BuyFragment;
import com.brimefen.portal.lty.ui.fragment.MyPublish_GrainFragment;
import com.brimefen.portal.lty.ui.fragment.SaleFragment;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.view.PublishPicsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Publishing and editing: the publish gates, the sale and buy forms with crops, specs and photos, my listings, edits. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** The publish tab asks a guest to log in, a user without a place to complete the profile or pick one, refuses experts. */
    @Test
    public void publishTabGatesLeadToTheForms() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As a guest, the tab's publish button shows a toast and starts LoginActivity for a result
        // under the publish-login request code.
        main.findViewById(R.id.tab_three).performClick();
        main.findViewById(R.id.tv2).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult login = forResult(main);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_PUBLISH_LOGIN, login.requestCode);

        // This signed-in user has no place yet, so RESULT_OK from login leads to a dialog offering
        // the profile screen or a manual pick.
        String phone = Screens.signIn(main);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Screens.withText(dialog, "地理信息不完善，按确定去完善，按取消手动选择地址"));
        Screens.withText(dialog, "确定").performClick();
        ShadowActivity.IntentForResult perfect = forResult(main);
        assertEquals(PerfectActivity.class.getName(), perfect.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_PUBLISH_PERFECT, perfect.requestCode);

        // Cancel keeps the user on the tab. The location row then starts the map for a result
        // under the address request code.
        main.findViewById(R.id.tv2).performClick();
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        main.findViewById(R.id.ll_location).performClick();
        ShadowActivity.IntentForResult where = forResult(main);
        assertEquals(MainActivity.REQUEST_CODE_PUBLISH_ADDRESS, where.requestCode);
        final Activity map = Screens.open(where.intent);
        // Screens.locate feeds the map a position and an address. The wait holds until the list
        // shows two places, the first at latitude 31.8; the test then picks row 1 and confirms.
        Screens.locate(31.8, 117.2, "安徽省", "合肥市", "包河区", "合肥市包河区徽州大道");
        final ListView places = map.findViewById(R.id.lv);
        Screens.waitFor(() -> places.getAdapter().getCount() == 2 && ((PoiInfo) places.getAdapter().getItem(0)).location.latitude == 31.8);
        places.performItemClick(null, 1, 1);
        map.findViewById(R.id.tv_right).performClick();
        Screens.waitFor(map::isFinishing);
        shadowOf(main).receiveResult(where.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("合肥市包河区徽州大道", Screens.text(main, R.id.tv_location));
        // With a picked place, the sale button starts SalePublishActivity with the place as string
        // extras. Joined, they read 包河区|合肥市包河区徽州大道|31.8|117.2.
        main.findViewById(R.id.tv2).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(SalePublishActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("包河区|合肥市包河区徽州大道|31.8|117.2", form.getStringExtra("area") + "|" + form.getStringExtra("address") + "|"
                + form.getStringExtra("latitude") + "|" + form.getStringExtra("longitude"));
        // tv1 opens the buy form.
        main.findViewById(R.id.tv1).performClick();
        assertEquals(BuyPublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        final String[] body = new String[1];
        // The auth request followed by a positive review makes this user an expert. Screens.login
        // reloads the user, so the tab's check sees the new role.
        HttpApi.commitAuthInfo(main, UserInfoUtil.getInstance().getTicket(), "2", "测试用户", "340104199001011234", "", "", "农技专家", "[]",
                Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        StandInServer.review(phone, "2", true, "");
        Screens.login(main, phone);
        main.findViewById(R.id.tv2).performClick();
        // An expert is refused with a toast and no form is started.
        assertEquals("专家不能发布粮食交易信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The trade screen's publish button sends a user without a place to the profile, then opens the form of the page shown. */
    @Test
    public void tradeScreenOpensTheFormOfItsPage() throws Exception {
        Screens.startServer();
        FragmentActivity trade = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        String phone = Screens.signIn(trade);
        // With no place on the user, the sale page's publish row shows a toast and starts
        // PerfectActivity for a result.
        page(trade, SaleFragment.class).findViewById(R.id.ll_fb).performClick();
        assertEquals("地理信息不完善，请重新选择地址", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult perfect = forResult(trade);
        assertEquals(PerfectActivity.class.getName(), perfect.intent.getComponent().getClassName());

        // locate saves a place and logs in again. The RESULT_OK that follows therefore finds the
        // place and opens the sale form with area 包河区.
        locate(trade, phone);
        shadowOf(trade).receiveResult(perfect.intent, Activity.RESULT_OK, null);
        Intent form = shadowOf(trade).getNextStartedActivity();
        assertEquals(SalePublishActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("包河区", form.getStringExtra("area"));
        // After switching to tab2, the buy page's publish row opens the buy form.
        trade.findViewById(R.id.tab2).performClick();
        page(trade, BuyFragment.class).findViewById(R.id.ll_fb).performClick();
        assertEquals(BuyPublishActivity.class.getName(), shadowOf(trade).getNextStartedActivity().getComponent().getClassName());
    }

    /** A sale listing with a camera photo is uploaded, published and shown under my listings. */
    @Test
    public void saleListingWithPhotoIsPublished() throws Exception {
        Screens.startServer();
        // Screens.Media is registered under the MediaStore authority for the photo steps of this
        // test.
        Robolectric.setupContentProvider(Screens.Media.class, MediaStore.AUTHORITY);
        final Activity sale = open(SalePublishActivity.class);
        Screens.signIn(sale);
        // Publishing, the spec row and the voice button all require a crop first, and each shows a
        // toast.
        sale.findViewById(R.id.btn_fb).performClick();
        assertEquals("请选择作物品种", ShadowToast.getTextOfLatestToast());
        sale.findViewById(R.id.ll_spec).performClick();
        assertEquals("请先选择作物品种", ShadowToast.getTextOfLatestToast());
        sale.findViewById(R.id.iv_voice1).performClick();
        assertEquals("请先选择作物品种", ShadowToast.getTextOfLatestToast());

        // Category 0 and breed 1 are chosen, and the title is filled with the sale prefix plus the
        // crop and breed names.
        pickCrop((FragmentActivity) sale, 0, 1);
        assertEquals("供应水稻籼稻", Screens.text(sale, R.id.et_title));
        pickSpec(sale);
        ((EditText) sale.findViewById(R.id.et_weight)).setText("30");
        ((EditText) sale.findViewById(R.id.et_desc)).setText("晒干扬净");
        // The description holds 4 characters and 196 remain, so the counter allows 200 in all.
        assertEquals("还可以输入196字", Screens.text(sale, R.id.tv_words_permitted));
        sale.findViewById(R.id.ll_mature).performClick();
        // Confirming the date dialog fills the maturity date as four year digits and two month
        // digits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> Screens.text(sale, R.id.et_mature_date).matches("\\d{4}年\\d{2}月"));

        // The camera row shows a list dialog, and item 0 starts image capture for a result. The
        // test writes a JPEG at the EXTRA_OUTPUT path before returning RESULT_OK, so the form
        // finds a photo there.
        sale.findViewById(R.id.ll_camera).performClick();
        Screens.pick((FragmentActivity) sale, "list", 0);
        Intent camera = forResult(sale).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(sale).receiveResult(camera, Activity.RESULT_OK, null);

        // Publishing leads to PublishSucceedActivity with a success toast.
        sale.findViewById(R.id.btn_fb).performClick();
        Activity done = Screens.follow(sale);
        assertTrue(done instanceof PublishSucceedActivity);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        final String[] body = new String[1];
        // The first page of ten of the user's listings must contain a pic_url under /upload/0/,
        // which proves the photo was uploaded and attached.
        HttpApi.publishedMsgQry(done, UserInfoUtil.getInstance().getTicket(), UserInfoUtil.getInstance().getUserId(), "1", "10", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        assertTrue(body[0], body[0].contains("\"pic_url\":\"/upload/0/"));

        // The my-listings link opens MyPublishActivity. Its grain page shows the new listing with
        // its title and the shown state.
        link(done, "我的发布");
        Activity mine = Screens.follow(done);
        ListView lv = page((FragmentActivity) mine, MyPublish_GrainFragment.class).findViewById(R.id.mp_lv);
        Screens.waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("供应水稻籼稻", Screens.text(row, R.id.grain_name));
        assertEquals("显示中", Screens.text(row, R.id.grain_state));
    }

    /** A buy listing of a breed the user names; the form's checks come first. */
    @Test
    public void buyListingOfOwnBreedIsPublished() throws Exception {
        Screens.startServer();
        final FragmentActivity buy = (FragmentActivity) open(BuyPublishActivity.class);
        Screens.signIn(buy);
        // A second form opened without place extras refuses to publish on the area check before
        // anything else.
        Activity nowhere = Screens.open(new Intent(buy, BuyPublishActivity.class));
        nowhere.findViewById(R.id.btn_fb).performClick();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.btn_fb).performClick();
        // The check order is crop, then quantity, then spec. The earlier checks are met one at a
        // time below, so that each toast can be seen.
        assertEquals("请选择您的作物品类", ShadowToast.getTextOfLatestToast());

        View picker = picker(buy);
        picker.findViewById(R.id.btn_ok).performClick();
        // OK with no category selected is refused.
        assertEquals("请选择品类", ShadowToast.getTextOfLatestToast());
        // Category cell 1 is chosen with no breed cell tapped, so OK checks the custom breed
        // field, which must not be empty.
        Screens.cell(picker.findViewById(R.id.gv_category), 1).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("自定义不能为空", ShadowToast.getTextOfLatestToast());
        EditText own = picker.findViewById(R.id.et_user_defined);
        // Six characters exceed the five-character limit. Three characters (糯玉米) pass and fill
        // both the title and the breed.
        own.setText("紫糯甜玉米粒");
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("自定义不能超过5个字符", ShadowToast.getTextOfLatestToast());
        own.setText("糯玉米");
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("求购玉米糯玉米", Screens.text(buy, R.id.et_title));
        assertEquals("糯玉米", Screens.text(buy, R.id.tv_breed));

        buy.findViewById(R.id.btn_fb).performClick();
        assertEquals("请输入交易数量", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.et_weight)).setText("50");
        buy.findViewById(R.id.btn_fb).performClick();
        assertEquals("请选择作物规格参数", ShadowToast.getTextOfLatestToast());
        // Submitting the spec screen with nothing ticked returns a result the form rejects with a
        // toast. pickSpec then ticks a real option.
        buy.findViewById(R.id.ll_spec).performClick();
        Intent none = forResult(buy).intent;
        Activity spec = Screens.open(none);
        spec.findViewById(R.id.btn_submit).performClick();
        shadowOf(buy).receiveResult(none, shadowOf(spec).getResultCode(), shadowOf(spec).getResultIntent());
        assertEquals("未选择规格", ShadowToast.getTextOfLatestToast());
        pickSpec(buy);

        // Publishing finishes the form and shows success. The 点击这里 link starts MainActivity with
        // CLEAR_TOP.
        buy.findViewById(R.id.btn_fb).performClick();
        Activity done = Screens.follow(buy);
        assertTrue(done instanceof PublishSucceedActivity);
        assertTrue(buy.isFinishing());
        link(done, "点击这里");
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Photos picked from an album (three at most), thinned out on the edit screen, and browsed with delete. */
    @Test
    public void photosComeFromTheAlbumAndAreReviewed() throws Exception {
        Screens.startServer();
        Robolectric.setupContentProvider(Screens.Media.class, MediaStore.AUTHORITY);
        Screens.Media.photos.clear();
        String[] p = new String[5];
        // Five JPEGs become media rows with ids 1 to 5. The first four share their second and
        // third column values while the fifth differs, giving the album its two buckets.
        for (int i = 0; i < p.length; i++) {
            p[i] = jpeg(Constants.CACHE_PATH + "dcim/p" + i + ".jpg").getPath();
            Screens.Media.photos.add(new Object[]{"" + (i + 1), i < 4 ? "b1" : "b2", i < 4 ? "相机" : "微信", p[i]});
        }
        FragmentActivity sale = (FragmentActivity) open(SalePublishActivity.class);
        sale.findViewById(R.id.ll_camera).performClick();
        // Item 1 of the camera list opens the album, and bucket 0 opens its picture grid for a
        // result.
        Screens.pick(sale, "list", 1);
        Activity album = Screens.follow(sale);
        GridView buckets = album.findViewById(R.id.gridview);
        assertEquals(2, buckets.getAdapter().getCount());
        buckets.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult grid = forResult(album);
        Activity pictures = Screens.open(grid.intent);
        GridView gv = pictures.findViewById(R.id.gridview);
        // Four pictures are tapped: the fourth is refused with a toast and the button count stays
        // at 3.
        for (int i = 0; i < 4; i++) gv.getAdapter().getView(i, null, gv).performClick();
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(3)", Screens.text(pictures, R.id.bt));
        // Done returns to the album, which forwards to the sale form and finishes. The form then
        // holds p0 to p2 in tap order.
        pictures.findViewById(R.id.bt).performClick();
        shadowOf(album).receiveResult(grid.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        assertTrue(album.isFinishing());
        PublishPicsView pics = sale.findViewById(R.id.view_for_images);
        assertEquals(Arrays.asList(p[0], p[1], p[2]), pics.getPaths());

        // The test waits for an image cell that carries a tag, and tapping that cell opens
        // PicsEditActivity.
        Screens.waitFor(() -> Screens.find(pics, v -> v.getId() == R.id.iv_img && v.getTag() != null) != null);
        Screens.find(pics, v -> v.getId() == R.id.iv_img && v.getTag() != null).performClick();
        Activity edit = Screens.follow(sale);
        assertTrue(edit instanceof PicsEditActivity);
        GridView cells = edit.findViewById(R.id.gv);
        // After tapping cell 0 the grid still holds three cells. Only OK removes p0 from the
        // form's paths.
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.rl_img).performClick();
        assertEquals(3, cells.getAdapter().getCount());
        edit.findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList(p[1], p[2]), pics.getPaths());

        final List<List<String>> checked = new ArrayList<>();
        // This subscriber records each list posted under tag_check_ok. It is registered only
        // around the photo screen, so no other post is counted.
        Object review = new Object() {
            @Subscriber(tag = "tag_check_ok")
            void checked(List<String> list) {
                checked.add(list);
            }
        };
        EventBus.getDefault().register(review);
        // PhotoActivity starts at index 0 of [p1, p2]. Delete removes p1, and enter posts [p2]
        // once and finishes.
        Activity photo = Screens.open(new Intent(sale, PhotoActivity.class).putExtra("ID", 0)
                .putExtra("imgPathList", new ArrayList<>(pics.getPaths())));
        photo.findViewById(R.id.photo_bt_del).performClick();
        photo.findViewById(R.id.photo_bt_enter).performClick();
        EventBus.getDefault().unregister(review);
        assertEquals(Arrays.asList(Arrays.asList(p[2])), checked);
        assertTrue(photo.isFinishing());
    }

    /** My listings need a ticket; a buy listing is edited (its result comes back to the list) and a sale listing deleted. */
    @Test
    public void myListingsAreEditedAndDeleted() throws Exception {
        Screens.startServer();
        Activity guest = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyPublishActivity.class));
        // With no ticket, MyPublishActivity shows a dialog. The test then signs in on that screen
        // and publishes one buy listing and one sale listing.
        assertNotNull(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "票据为空，点击确定退出应用"));
        Screens.signIn(guest);
        publish(guest, "0", "");
        publish(guest, "1", "");

        final FragmentActivity mine = (FragmentActivity) Screens.open(new Intent(guest, MyPublishActivity.class));
        final ListView lv = page(mine, MyPublish_GrainFragment.class).findViewById(R.id.mp_lv);
        // A fresh MyPublishActivity lists both listings, with the buy listing at row 1 and the
        // sale listing at row 0.
        Screens.waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("求购水稻", Screens.text(lv.getAdapter().getView(1, null, lv), R.id.grain_name));
        // A row click opens BuyInfoActivity with the user's own id.
        lv.performItemClick(null, 1, 1);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(BuyInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(UserInfoUtil.getInstance().getUserId(), detail.getStringExtra("user_id"));
        // Item 0 of the edit list starts EditPublishBuyActivity for a result under request code
        // 1125.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.grain_edit).performClick();
        Screens.pick(mine, "list", 0);
        ShadowActivity.IntentForResult edit = forResult(mine);
        assertEquals(EditPublishBuyActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1125, edit.requestCode);

        final Activity form = Screens.open(edit.intent);
        // The form is filled from the listing, including weight 30 as published by the publish
        // helper.
        Screens.waitFor(() -> Screens.text(form, R.id.et_weight).equals("30"));
        assertEquals("买粮信息编辑", Screens.text(form, R.id.tv_title));
        assertEquals("水稻-籼稻", Screens.text(form, R.id.tv_breed));
        ((EditText) form.findViewById(R.id.et_weight)).setText("");
        form.findViewById(R.id.btn_fb).performClick();
        assertEquals("请输入交易数量", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_weight)).setText("45");
        form.findViewById(R.id.btn_fb).performClick();
        Screens.waitFor(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(form).getResultCode());
        // Passing that result back makes the list reload, and row 1 shows the new amount 45.
        shadowOf(mine).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screens.waitFor(() -> lv.getAdapter().getCount() == 2 && Screens.text(lv.getAdapter().getView(1, null, lv), R.id.grain_amount).contains("45"));

        // Item 1 of row 0's edit list deletes the sale listing, leaving only the buy listing.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.grain_edit).performClick();
        Screens.pick(mine, "list", 1);
        Screens.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("求购水稻", Screens.text(lv.getAdapter().getView(0, null, lv), R.id.grain_name));

        // Opened with key_from AgricultureAskQuestionActivity, the left button starts
        // MainActivity.
        Activity fromAsk = Screens.open(new Intent(guest, MyPublishActivity.class).putExtra("key_from", "AgricultureAskQuestionActivity"));
        fromAsk.findViewById(R.id.tv_left).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(fromAsk).getNextStartedActivity().getComponent().getClassName());
    }

    /** A sale listing is prefilled with its photo, which goes up again with the changed price. */
    @Test
    public void saleListingIsEditedWithItsPhoto() throws Exception {
        Screens.startServer();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Screens.signIn(a);
        final String[] body = new String[1];
        // One JPEG is uploaded under type 0. Its file_url becomes the attach_url of a new sale
        // listing.
        HttpApi.uploadFile(a, UserInfoUtil.getInstance().getTicket(), "0",
                Arrays.asList(jpeg(Constants.CACHE_PATH + "dcim/sale.jpg")), Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        String photo = new JSONObject(body[0]).getJSONArray("data").getJSONObject(0).getString("file_url");
        String id = publish(a, "1", "[{\"attach_url\":\"" + photo + "\"}]");

        // The sale edit form loads the listing, including its single photo path and its spec shown
        // as 等级一等.
        final Activity form = Screens.open(new Intent(a, EditPublishSaleActivity.class).putExtra("info_id", id));
        final PublishPicsView pics = form.findViewById(R.id.view_for_images);
        Screens.waitFor(() -> pics.getPaths().size() == 1);
        assertEquals("供应水稻籼稻", Screens.text(form, R.id.et_title));
        assertEquals("30", Screens.text(form, R.id.et_weight));
        assertEquals("等级一等", Screens.text(form, R.id.et_spec));
        ((EditText) form.findViewById(R.id.et_price)).setText("2600");
        form.findViewById(R.id.btn_fb).performClick();
        Screens.waitFor(form::isFinishing);
        assertEquals(100, shadowOf(form).getResultCode());

        // body is cleared before reuse, otherwise the wait would pass at once on the upload
        // answer.
        body[0] = null;
        HttpApi.sellInfoDetailQry(a, UserInfoUtil.getInstance().getTicket(), id, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        JSONObject data = new JSONObject(body[0]).getJSONObject("data");
        assertEquals("2600", data.getString("sale_price"));
        String url = data.getJSONArray("pic_data_list").getJSONObject(0).getString("download_url");
        // The listing's photo is a fresh upload under /upload/0/ and differs from the first
        // file_url, so the edit uploaded the photo again.
        assertTrue(url, url.startsWith("/upload/0/") && !url.equals(photo));
    }

    // ---- steps shared by the tests ----

    private static Activity open(Class<? extends Activity> cls) throws Exception {
        // The intent is built on the application context, with place extras passed as strings, the
        // way the forms read them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("area", "包河区").putExtra("address", "合肥市包河区").putExtra("latitude", "31.8").putExtra("longitude", "117.2");
        return Screens.open(intent);
    }

    /** Publishes a rice listing of the signed-in user (type "0" buy, "1" sale) as the forms send it; returns its id. */
    private static String publish(Activity a, String type, String pics) throws Exception {
        // Both branches send the same place, coordinates and rice crop (101, 籼稻), one spec entry
        // (1101, 一等) and a quantity of 30, which the edit tests expect back. The listing id is
        // read from data.info_id.
        LoginResp u = UserInfoUtil.getInstance().getLoginResp();
        final String[] body = new String[1];
        String spec = "[{\"spec_id\":\"1101\",\"spec_value\":\"一等\"}]";
        if (type.equals("0")) {
            HttpApi.buyPublish(a, u.getTicket(), u.getUser_id(), u.getUser_name(), u.getAcc_nbr(), "包河区", "合肥市包河区", "117.2", "31.8",
                    "求购水稻", "1", "2400", "30", "", "101", "籼稻", "", pics, spec, Screens.answer(body));
        } else {
            HttpApi.sellPublish(a, u.getTicket(), u.getUser_id(), u.getUser_name(), u.getAcc_nbr(), "包河区", "合肥市包河区", "117.2", "31.8",
                    "供应水稻籼稻", "1", "101", "籼稻", "2500", "", "30", "", "", "", "", pics, "", spec, Screens.answer(body));
        }
        Screens.waitFor(() -> body[0] != null);
        return new JSONObject(body[0]).getJSONObject("data").getString("info_id");
    }

    /** Opens the crop picker; returns its view. */
    private static View picker(final FragmentActivity a) throws Exception {
        // Tapping the breed row shows the picker, a DialogFragment that Screens.fragment looks up
        // by the 品类 label.
        a.findViewById(R.id.ll_breed).performClick();
        return ((DialogFragment) Screens.fragment(a, "品类")).getView();
    }

    /** Taps a category, then a breed (0 = 全部). */
    private static void pickCrop(FragmentActivity a, int category, int breed) throws Exception {
        View v = picker(a);
        // The breed grid is tapped after the category, so it shows the breeds of that category.
        Screens.cell(v.findViewById(R.id.gv_category), category).performClick();
        Screens.cell(v.findViewById(R.id.gv_spec), breed).performClick();
    }

    /** Opens the spec screen, ticks the first option of the first group and submits it back. */
    private static void pickSpec(Activity a) throws Exception {
        // The helper waits for the spec groups to load, ticks cell 0 of the first group, submits,
        // and passes the result back to the form.
        a.findViewById(R.id.ll_spec).performClick();
        Intent intent = forResult(a).intent;
        Activity spec = Screens.open(intent);
        assertTrue(spec instanceof SpecSelectActivity);
        ListView lv = spec.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getAdapter().getCount() > 0);
        View group = lv.getAdapter().getView(0, null, lv);
        Screens.cell(group.findViewById(R.id.gv), 0).performClick();
        spec.findViewById(R.id.btn_submit).performClick();
        shadowOf(a).receiveResult(intent, shadowOf(spec).getResultCode(), shadowOf(spec).getResultIntent());
    }

    /** Fills in the signed-in user's place as the profile screen saves it, and logs in again to load it. */
    private static void locate(Activity a, String phone) throws Exception {
        final String[] body = new String[1];
        // The profile is saved with the phone, name and the same coordinates, area and address
        // that open uses; the other fields are left empty or null.
        HttpApi.perfect(a, UserInfoUtil.getInstance().getTicket(), "", "", "", "", "", phone, "测试用户", "117.2", "31.8", "", "",
                "包河区", "合肥市包河区", "", "", "", null, null, null, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        // Logging in again loads the saved place into the user info the screens read.
        Screens.login(a, phone);
    }

    /** The activity a screen started for a result (taken off the list of all started activities too). */
    private static ShadowActivity.IntentForResult forResult(Activity a) {
        // Robolectric queues a for-result start in both lists. Checking that the plain queue holds
        // the same intent also pops it, so later getNextStartedActivity calls do not see it.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(r.intent, shadowOf(a).getNextStartedActivity());
        return r;
    }

    private static View page(FragmentActivity a, Class<?> cls) {
        // Returns the root view of the first attached fragment of the class, or fails the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps the link with this text on the publish-success page. */
    private static void link(Activity a, String word) {
        TextView tv = a.findViewById(R.id.tv_guide);
        Spanned s = (Spanned) tv.getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
            // Clicks every ClickableSpan whose covered text equals word; if none matches, nothing
            // is clicked.
            if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(word)) c.onClick(tv);
        }
    }

    /** Writes a small photo where the camera would. */
    private static File jpeg(String path) throws Exception {
        File f = new File(path);
        // The parent folders are created first, so writing a path under dcim works. A 64 by 48
        // single-colour bitmap is written as a JPEG at quality 90 and the stream closed by
        // try-with-resources.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF88AA44);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
