/*
 * Drives the crop list and the three device screens under Robolectric against the local server
 * that Screens.startServer brings up, signing in first wherever a user is needed. Each form is
 * filled one field at a time, with a commit between fields, so every required field is checked in
 * the form's own order before a full commit reaches the server. Server replies arrive
 * asynchronously, so each test waits on the list adapter or on the latest toast before it reads
 * rows. Rows are read from fresh adapter views, and query reads the stored crops straight through
 * HttpApi so the screen can be compared with the server.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.ui.activity.CCDeviceActivity;
import com.brimefen.portal.lty.ui.activity.HGDeviceActivity;
import com.brimefen.portal.lty.ui.activity.MyCropsActivity;
import com.brimefen.portal.lty.ui.activity.MyDevicesActivity;
import com.brimefen.portal.lty.ui.activity.NJDeviceActivity;
import com.brimefen.portal.lty.ui.activity.RegisterSucceedActivity;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Crops and devices: the crop list with its form and row menu, and the three device screens. */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {

    /**
     * One flow covers create, edit, delete and the five-crop limit, so each phase starts from the
     * list the previous phase left behind.
     */
    @Test
    public void cropsAreAddedEditedAndDeleted() throws Exception {
        Screens.startServer();
        // Sign-in comes before MyCropsActivity starts because, as the next test shows, the screen
        // finishes at once when no user is signed in.
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        Activity crops = Robolectric.setupActivity(MyCropsActivity.class);
        ListView list = crops.findViewById(R.id.lv_crops);
        assertEquals("我的作物", Screens.text(crops, R.id.tv_title));
        // The crop query is asynchronous, so the count is read only after the adapter is set and
        // the empty layout is hidden; with no crops stored yet the count is 0.
        Screens.waitFor(() -> list.getAdapter() != null && crops.findViewById(R.id.empty_layout).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());

        // Each click is paired with the message expected for the first field still missing, and
        // one more field is filled before the next click, so the checks run in the order variety,
        // area, yield.
        Screens.click(crops, R.id.btn_done, "请选择作物品种");
        crops.findViewById(R.id.et_choose_crop).performClick();
        chooseCrop(crops, 0, 1);
        TextView crop = crops.findViewById(R.id.et_choose_crop);
        assertEquals("籼稻", crop.getText().toString());
        EditText area = crops.findViewById(R.id.et_crop_area), yield = crops.findViewById(R.id.et_acre_yield);
        // An area of "0" is refused just like an empty one, so the commit still stops at the area
        // prompt.
        area.setText("0");
        Screens.click(crops, R.id.btn_done, "请输入种植面积(亩)");
        area.setText("12.5");
        Screens.click(crops, R.id.btn_done, "请输入亩产(公斤)");
        yield.setText("600");
        // With all three fields set the commit goes to the server and the list reloads, so the row
        // count is awaited rather than read at once.
        crops.findViewById(R.id.btn_done).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("作物创建成功，重新加载中", ShadowToast.getTextOfLatestToast());
        // The row formats its values, so choosing 籼稻 with an area of 12.5 shows "作物:籼稻" and
        // "种植面积:12.5亩".
        assertEquals("作物:籼稻", row(list, 0, R.id.tv_crop_name));
        assertEquals("种植面积:12.5亩", row(list, 0, R.id.tv_plant_area));

        // Menu item 0 is the edit entry; it loads the row back into the same form, which is why
        // the area field holds 12.5 again.
        menu(crops, list, 0, 0);
        assertEquals("12.5", area.getText().toString());
        area.setText("20");
        crops.findViewById(R.id.btn_done).performClick();
        // The row count stays at 1 after an edit, so the test waits on the toast instead; the
        // server copy is then checked through query, where the area is stored as the string "20".
        Screens.waitFor(() -> "作物编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("种植面积:20亩", row(list, 0, R.id.tv_plant_area));
        assertTrue(query().contains("\"plant_area\":\"20\""));

        // Menu item 1 deletes the row; afterwards the server's data array is empty as well as the
        // list.
        menu(crops, list, 0, 1);
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("作物删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", new org.json.JSONObject(query()).getJSONArray("data").toString());

        // at most five crops
        for (int i = 0; i < 5; i++) {
            // The reply lands in a one-element array so the callback from Screens.answer can hand
            // it back to this effectively-final local, and each add is awaited before the next one
            // starts.
            String[] body = new String[1];
            HttpApi.userCropsAdd(crops, UserInfoUtil.getInstance().getTicket(), "2", "201", "黄玉米", "3", "500", Screens.answer(body));
            Screens.waitFor(() -> body[0] != null);
        }
        // A fresh activity queries the list again and holds all five crops, so the commit is
        // refused with the limit message even though no form field has been filled.
        Activity full = Robolectric.setupActivity(MyCropsActivity.class);
        ListView fullList = full.findViewById(R.id.lv_crops);
        Screens.waitFor(() -> fullList.getAdapter().getCount() == 5);
        Screens.click(full, R.id.btn_done, "不能超过5条作物信息");
    }

    /**
     * Covers the screen both without a signed-in user and in the sign-up flow.
     */
    @Test
    public void cropsAfterFarmerSignUpCanBeSkipped() throws Exception {
        Screens.startServer();
        // Without a signed-in user the screen finishes itself during setup and shows the user-info
        // error toast.
        assertTrue(Robolectric.setupActivity(MyCropsActivity.class).isFinishing());
        assertEquals("用户信息异常，无法查询作物信息", ShadowToast.getTextOfLatestToast());
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        // The is_from_register extra puts the screen into the sign-up flow, which changes the
        // title and hides the crop list.
        Activity crops = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyCropsActivity.class).putExtra("is_from_register", true));
        assertEquals("完善资料", Screens.text(crops, R.id.tv_title));
        assertEquals(View.GONE, crops.findViewById(R.id.lv_crops).getVisibility());
        // Back is consumed (onKeyDown returns true) without finishing, so the skip action is the
        // only way forward; skip starts RegisterSucceedActivity and then finishes.
        assertTrue(crops.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(crops.isFinishing());
        TextView skip = crops.findViewById(R.id.tv_right);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        assertEquals(RegisterSucceedActivity.class.getName(), shadowOf(crops).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crops.isFinishing());
    }

    /**
     * The drying screen is exercised through its form and row popup, then through
     * MyDevicesActivity's static query and delete helpers.
     */
    @Test
    public void dryingDevicesAreKeptThroughTheDeviceHelpers() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        Activity devices = Robolectric.setupActivity(MyDevicesActivity.class);
        assertEquals(View.GONE, devices.findViewById(R.id.empty_layout).getVisibility());
        ListView kinds = devices.findViewById(R.id.lv);
        // The device screen lists three kinds. Across these tests, position 0 opens the drying
        // screen, 1 the machinery screen and 2 the storage screen.
        assertEquals(3, kinds.getAdapter().getCount());
        Screens.tap(kinds, 0);
        Activity hg = Screens.follow(devices);
        assertTrue(hg instanceof HGDeviceActivity);
        ListView list = hg.findViewById(R.id.hgd_lv);

        // The drying form checks name, then model, then capacity, and one field is filled between
        // clicks.
        Screens.click(hg, R.id.hgd_commit, "请输入设备名称");
        ((EditText) hg.findViewById(R.id.hgd_name)).setText("烘干塔");
        Screens.click(hg, R.id.hgd_commit, "请输入型号");
        ((EditText) hg.findViewById(R.id.hgd_model)).setText("5H-30");
        Screens.click(hg, R.id.hgd_commit, "请输入处理能力");
        ((EditText) hg.findViewById(R.id.hgd_nums)).setText("30");
        hg.findViewById(R.id.hgd_commit).performClick();
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A capacity of 30 is shown as "处理能力:30吨/天".
        assertEquals("处理能力:30吨/天", row(list, 0, R.id.item_device_tv3));

        // Popup item 0 edits the row: the form is refilled from it, as the model field shows.
        popup(list, 0, 0);
        assertEquals("5H-30", ((EditText) hg.findViewById(R.id.hgd_model)).getText().toString());
        ((EditText) hg.findViewById(R.id.hgd_nums)).setText("45");
        hg.findViewById(R.id.hgd_commit).performClick();
        // An edit leaves the count at 1, so the test waits on the success toast before it reads
        // the updated capacity of 45.
        Screens.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("处理能力:45吨/天", row(list, 0, R.id.item_device_tv3));

        final Object[] got = new Object[1];
        // queryDevice returns the stored drying devices through its callback; the result goes into
        // an array because a lambda can only capture an effectively final local.
        MyDevicesActivity.queryDevice(hg, "DRYING", o -> got[0] = o);
        Screens.waitFor(() -> got[0] != null);
        assertEquals(1, ((java.util.List<?>) got[0]).size());

        popup(list, 0, 1);
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // deleting it again: the helper reports the failure with the server's message
        final Boolean[] deleted = new Boolean[1];
        // Deleting an id the server does not know takes the failure branch. Since the callback
        // carries no message, the server's text is checked through the toast. deleted stays null
        // until one of the two callbacks runs.
        MyDevicesActivity.deleteDevice(hg, "DRYING", "no-such-device", new MyDevicesActivity.DeviceDeleteCallBack() {
            @Override
            public void deleteSuccess() {
                deleted[0] = true;
            }

            @Override
            public void deleteFaliure() {
                deleted[0] = false;
            }
        });
        Screens.waitFor(() -> deleted[0] != null);
        assertFalse(deleted[0]);
        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unlike the other two kinds, machinery takes its kind from a grid of configured types.
     */
    @Test
    public void farmMachineryTakesAKindFromTheConfiguredTypes() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        Activity devices = Robolectric.setupActivity(MyDevicesActivity.class);
        // The test waits until the delegate's static framCodes list has been filled before it
        // opens the machinery screen, whose kind grid is then expected to hold three entries.
        Screens.waitFor(() -> !com.brimefen.portal.lty.delegate.MyDevicesDelegrate.framCodes.isEmpty());
        Screens.tap(devices.findViewById(R.id.lv), 1);
        Activity nj = Screens.follow(devices);
        assertTrue(nj instanceof NJDeviceActivity);
        ListView list = nj.findViewById(R.id.njd_lv);

        Screens.click(nj, R.id.njd_commit, "请选择设备");
        // Tapping the type row shows the region panel with the kind grid; tapping child 1 fills
        // the type field with 收割机.
        nj.findViewById(R.id.njd_type_rl).performClick();
        View region = nj.findViewById(R.id.njd_region_ll);
        assertEquals(View.VISIBLE, region.getVisibility());
        android.view.ViewGroup kinds = nj.findViewById(R.id.njd_gl);
        assertEquals(3, kinds.getChildCount());
        kinds.getChildAt(1).performClick();
        assertEquals("收割机", ((TextView) nj.findViewById(R.id.njd_type)).getText().toString());
        Screens.click(nj, R.id.njd_commit, "请输入型号");
        ((EditText) nj.findViewById(R.id.njd_model)).setText("4LZ-5");
        Screens.click(nj, R.id.njd_commit, "请输入台数");
        ((EditText) nj.findViewById(R.id.njd_nums)).setText("2");
        // The full commit is awaited through the list, where the row shows the kind and a count of
        // 2 as "台数:2台".
        nj.findViewById(R.id.njd_commit).performClick();
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("设备类别:收割机", row(list, 0, R.id.item_device_tv1));
        assertEquals("台数:2台", row(list, 0, R.id.item_device_tv3));
    }

    /**
     * The storage screen needs a yes/no rent choice, and the test checks what happens when the row
     * being edited is deleted.
     */
    @Test
    public void storageFacilitiesAskWhetherForRent() throws Exception {
        Screens.startServer();
        Screens.signIn(Robolectric.setupActivity(Activity.class));
        Activity devices = Robolectric.setupActivity(MyDevicesActivity.class);
        Screens.tap(devices.findViewById(R.id.lv), 2);
        Activity cc = Screens.follow(devices);
        assertTrue(cc instanceof CCDeviceActivity);
        ListView list = cc.findViewById(R.id.ccd_lv);

        Screens.click(cc, R.id.ccd_commit, "请输入仓储名称");
        ((EditText) cc.findViewById(R.id.ccd_name)).setText("一号粮仓");
        // Besides the text fields, the form requires one of the hire yes/no choices; the checks
        // run name, hire, area, address.
        Screens.click(cc, R.id.ccd_commit, "请选择是否出租");
        cc.findViewById(R.id.ccd_hire_yes).performClick();
        Screens.click(cc, R.id.ccd_commit, "请输入面积");
        ((EditText) cc.findViewById(R.id.ccd_area)).setText("800");
        Screens.click(cc, R.id.ccd_commit, "请输入地址");
        ((EditText) cc.findViewById(R.id.ccd_addr)).setText("长丰县岗集镇");
        cc.findViewById(R.id.ccd_commit).performClick();
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Choosing ccd_hire_yes is shown on the row as "出租:是".
        assertEquals("出租:是", row(list, 0, R.id.item_device_tv3));
        assertEquals("地址:长丰县岗集镇", row(list, 0, R.id.item_device_tv4));

        // deleting the facility being edited ends the edit: the form then adds a new one
        popup(list, 0, 0);
        // Item 0 opens the row for editing and item 1 deletes that same row. The next commit must
        // then add a new facility, which the single row named 二号粮仓 confirms.
        popup(list, 0, 1);
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        ((EditText) cc.findViewById(R.id.ccd_name)).setText("二号粮仓");
        cc.findViewById(R.id.ccd_hire_no).performClick();
        ((EditText) cc.findViewById(R.id.ccd_area)).setText("500");
        ((EditText) cc.findViewById(R.id.ccd_addr)).setText("长丰县");
        cc.findViewById(R.id.ccd_commit).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("仓储名称:二号粮仓", row(list, 0, R.id.item_device_tv1));
    }

    // ---- helpers ----

    private static String row(ListView list, int position, int textId) {
        // Builds a fresh view from the adapter with no convertView, so the read does not depend on
        // which rows the ListView has laid out.
        return Screens.text(list.getAdapter().getView(position, null, list), textId);
    }

    /** Taps a device row, then an item of its 编辑/删除/取消 popup. */
    private static void popup(ListView list, int position, int item) {
        Screens.tap(list, position);
        Screens.popupChoose(item);
    }

    /** Taps a crop row, then an item of its 编辑/删除/取消 menu. */
    private static void menu(Activity crops, ListView list, int position, int item) throws Exception {
        Screens.tap(list, position);
        Screens.pick(crops, "list", item);
    }

    /** In the crop picker, taps a category, then a variety of it. */
    private static void chooseCrop(Activity crops, int category, int variety) throws Exception {
        // The picker is looked up through Screens.fragment by the name 品类, and its dialog may not
        // exist yet, so it is awaited before its grids are read.
        DialogFragment picker = (DialogFragment) Screens.fragment(crops, "品类");
        Screens.waitFor(() -> picker.getDialog() != null);
        GridView categories = picker.getDialog().findViewById(R.id.gv_category), varieties = picker.getDialog().findViewById(R.id.gv_spec);
        // The category must be clicked first so that the variety grid holds that category's
        // varieties; in the crop test, category 0 and variety 1 give 籼稻.
        categories.getAdapter().getView(category, null, categories).performClick();
        varieties.getAdapter().getView(variety, null, varieties).performClick();
    }

    /**
     * Reads the signed-in user's crops straight from the server and waits for the raw JSON body,
     * which callers search or parse for its data array.
     */
    private static String query() throws Exception {
        String[] body = new String[1];
        HttpApi.userCropsQuery(RuntimeEnvironment.getApplication(), UserInfoUtil.getInstance().getTicket(), Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        return body[0];
    }
}
