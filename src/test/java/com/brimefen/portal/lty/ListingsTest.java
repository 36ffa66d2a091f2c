/*
 * Robolectric tests that drive the app's trade screen, listing detail screens, user detail screen
 * and follow tabs through the app's own HttpApi calls. Each test signs in, publishes its own
 * listings and gives their titles a tag() suffix so that rows from earlier runs can't match. It
 * then opens screens by Intent and waits with Screens.waitFor until the asynchronous answers show
 * up in the views. Every controller built by open is recorded in screens, and closeScreens tears
 * them down after each test. Area and login state live in UserInfoUtil and are shared by the test
 * and the screens.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.SaleInfoQryResp;
import com.brimefen.portal.lty.ui.activity.BusinessActivity;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.ui.fragment.AttentionFragment;
import com.brimefen.portal.lty.ui.fragment.BuyFragment;
import com.brimefen.portal.lty.ui.fragment.MyAttentionFragment;
import com.brimefen.portal.lty.ui.fragment.MyCollectionFragment;
import com.brimefen.portal.lty.ui.fragment.SaleFragment;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.NoPreViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.http.HttpParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Listings: the trade screen's lists, filters, search and map; listing and user details; follows. */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {
    /**
     * LON and LAT place listings whose position doesn't matter to the test. ADDRESS is sent as the
     * listing and user address and is checked again on the detail screens and on the
     * followed-users tab.
     */
    private static final String LON = "117.17", LAT = "31.71", ADDRESS = "安徽省合肥市肥西县上派镇";

    /**
     * Holds every controller built by open, in creation order. Tests take the last entry to
     * destroy the screen they opened most recently, and closeScreens walks the list backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes this test's screens (they stay subscribed to events otherwise) and forgets its area and location fix. */
    @After
    public void closeScreens() {
        // Walking from the end destroys each screen before the screen that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> c = screens.get(i);
            // A test may already have destroyed a screen itself, as the follow tests do, and
            // destroying it twice is skipped.
            if (c.get().isDestroyed()) continue;
            try {
                // The full pause, stop and destroy sequence fits a resumed screen. If the
                // controller throws on that sequence, the catch still calls destroy so the screen
                // drops its event subscriptions.
                c.pause().stop().destroy();
            } catch (RuntimeException notStarted) {
                c.destroy();
            }
        }
        Screens.forget();
    }

    @Test
    public void tradeScreenBrowsesSaleAndBuyListings() throws Exception {
        Activity main = signedInMain();
        String t = tag(), seller = UserInfoUtil.getInstance().getUserId();
        // The 卖 and 买 title prefixes plus the tag let each row be found by text alone. The sale
        // listing's id and the seller's id are kept to check the extras passed on a row tap.
        String saleId = publish(main, true, "卖" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        String buyId = publish(main, false, "买" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        // With the area name cleared, the trade screen opens on the area prompt: the title reads
        // 选择区域 and a toast asks for a district.
        UserInfoUtil.getInstance().setAreaName("");
        BusinessActivity trade = trade(main);
        TextView title = trade.findViewById(R.id.tv_title), right = trade.findViewById(R.id.tv_right);
        assertEquals("选择区域", title.getText().toString());
        assertEquals("请先选择区县", ShadowToast.getTextOfLatestToast());
        // chooseArea stores the area and posts tag_area_changed. The title then switches to the
        // stored district name.
        chooseArea();
        assertEquals("肥西县", title.getText().toString());

        // The right label names the mode the next click switches to. After one click the sale page
        // shows its list and offers 地图.
        right.performClick();
        assertEquals("地图", right.getText().toString());
        View sale = page(trade, SaleFragment.class);
        Screens.waitFor(() -> shows(sale, "卖" + t));
        // A sale row shows quantity and unit price built from the published num and price, e.g.
        // "6000" and "1.3" give 数量:6000斤 1.3元/斤.
        assertNotNull(Screens.withText(row(sale.findViewById(R.id.lv), "卖" + t), "数量:6000斤 1.3元/斤"));
        clickRow(sale.findViewById(R.id.lv), "卖" + t);
        // getNextStartedActivity removes the Intent it returns, so the later check after the
        // buy-row tap sees only that tap's Intent.
        Intent detail = shadowOf(trade).getNextStartedActivity();
        assertEquals(SaleInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saleId, detail.getStringExtra("info_id"));
        assertEquals(seller, detail.getStringExtra("user_id"));

        // tab2 moves the pager to index 1. The buy page keeps its own mode and starts on the map,
        // so the label reads 列表 until clicked.
        trade.findViewById(R.id.tab2).performClick();
        assertEquals(1, ((NoPreViewPager) trade.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("列表", right.getText().toString());
        right.performClick();
        View buy = page(trade, BuyFragment.class);
        Screens.waitFor(() -> shows(buy, "买" + t));
        clickRow(buy.findViewById(R.id.lv), "买" + t);
        detail = shadowOf(trade).getNextStartedActivity();
        assertEquals(BuyInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(buyId, detail.getStringExtra("info_id"));

        // Back from a list first returns the page to map mode without finishing the screen. Only a
        // second back finishes it.
        trade.findViewById(R.id.tv_left).performClick();
        assertEquals("列表", right.getText().toString());
        assertFalse(trade.isFinishing());
        trade.findViewById(R.id.tv_left).performClick();
        assertTrue(trade.isFinishing());
    }

    @Test
    public void filtersByCropAndBreed() throws Exception {
        Activity main = signedInMain();
        String t = tag();
        // The two listings differ in crop class ("1" against "2") and breed, so a breed filter can
        // tell them apart.
        publish(main, true, "稻" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        publish(main, true, "米" + t, "2", "201", "黄玉米", "1.6", "3000", LON, LAT);
        chooseArea();
        BusinessActivity trade = trade(main);
        View sale = saleList(trade, "稻" + t, "米" + t);

        // Picking category 玉米 and option 黄玉米 leaves only the corn listing. The condition panel
        // hides itself once the option is picked.
        View panel = filter(trade, R.id.ll_breed, "玉米", "黄玉米");
        Screens.waitFor(() -> shows(sale, "米" + t));
        assertFalse(shows(sale, "稻" + t));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void filtersByConditionsAndSorts() throws Exception {
        Activity main = signedInMain();
        String t = tag();
        // 近 sits exactly on the location fix set below. 远 lies 0.02° further in both directions
        // and is the only listing priced above 1.5元/斤.
        publish(main, true, "近" + t, "1", "101", "籼稻", "1.3", "6000", "117.30", "31.80");
        publish(main, true, "远" + t, "1", "101", "籼稻", "1.6", "3000", "117.32", "31.82");
        chooseArea();
        // A BDLocation built from a plain android Location at the near listing's point becomes the
        // user's real-time fix, which distance sorting measures from.
        Location fix = new Location("gps");
        fix.setLatitude(31.80);
        fix.setLongitude(117.30);
        UserInfoUtil.getInstance().setRealTimeLocation(new BDLocation(fix));
        BusinessActivity trade = trade(main);
        View sale = saleList(trade, "近" + t, "远" + t);
        // Before any sort is chosen, 远 is listed above 近, so the later reversal shows the distance
        // sort took effect.
        assertTrue(rowOf(sale, "远" + t) < rowOf(sale, "近" + t));

        filter(trade, R.id.ll_sx, "排序", "按距离");
        Screens.waitFor(() -> shows(sale, "近" + t) && rowOf(sale, "近" + t) < rowOf(sale, "远" + t));

        // The price condition 1.5元/斤以上 keeps the 1.6 listing and drops the 1.3 one.
        filter(trade, R.id.ll_sx, "价格", "1.5元/斤以上");
        Screens.waitFor(() -> shows(sale, "远" + t));
        assertFalse(shows(sale, "近" + t));
    }

    @Test
    public void searchesByKeywordAndVoice() throws Exception {
        Activity main = signedInMain();
        String t = tag();
        publish(main, true, "甲" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        publish(main, true, "乙" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        chooseArea();
        BusinessActivity trade = trade(main);
        View sale = saleList(trade, "甲" + t, "乙" + t);

        // The search box opens a DialogFragment added under the tag "search". Its dialog holds the
        // input field typed into next.
        trade.findViewById(R.id.ll_search).performClick();
        Dialog search = ((DialogFragment) Screens.fragment(trade, "search")).getDialog();
        EditText text = search.findViewById(R.id.et_search);
        // The keyword is padded with spaces. The assertion below shows the trade screen's own
        // search field receives it trimmed, which proves the search matched the trimmed text.
        text.setText(" 甲" + t + " ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> shows(sale, "甲" + t) && !shows(sale, "乙" + t));
        assertEquals("甲" + t, ((TextView) trade.findViewById(R.id.et_search)).getText().toString());

        // The voice button creates a SpeechRecognizer. Waiting for the shadow to report one makes
        // sure triggerOnResults reaches the recognizer the screen listens to.
        trade.findViewById(R.id.iv_voice).performClick();
        Screens.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Bundle heard = new Bundle();
        // The recognition result is handed over as the RESULTS_RECOGNITION list, and its first
        // entry becomes the search keyword.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("乙" + t)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        Screens.waitFor(() -> shows(sale, "乙" + t) && !shows(sale, "甲" + t));
    }

    @Test
    public void mapShowsListingAndPlantingMarkers() throws Exception {
        Activity main = signedInMain();
        // The first three digits of the tag place this run's markers at their own coordinates,
        // e.g. tag "482913" gives lon "117.4482" and lat "31.6482". Markers left by earlier runs
        // then sit elsewhere.
        String t = tag(), lon = "117.4" + t.substring(0, 3), lat = "31.6" + t.substring(0, 3);
        // Both listings sit on one point. Clicking the older one's marker opens a window that
        // lists the newer price in tv and the older in tv2, and tv3 stays hidden because only two
        // are listed.
        String older = publish(main, true, "旧" + t, "1", "101", "籼稻", "1.3", "6000", lon, lat);
        String newer = publish(main, true, "新" + t, "1", "101", "籼稻", "1.4", "5000", lon, lat);
        String corn = publish(main, true, "玉" + t, "2", "201", "黄玉米", "1.2", "4000", "117.6" + t.substring(0, 3), lat);
        // grower signs in as another user with a rice crop and no listing, east of the listings.
        // That user appears as a noPub marker.
        String grower = grower(main, "117.5" + t.substring(0, 3), lat);
        Screens.startServer();
        // The located point, not any listing, is where the map centres, as the latitude check on
        // the map status target shows.
        Screens.locate(31.72, 117.16, "安徽省", "合肥市", "肥西县", ADDRESS);
        chooseArea();
        BusinessActivity trade = trade(main);
        MapView mapView = page(trade, SaleFragment.class).findViewById(R.id.mapview);
        BaiduMap map = mapView.getMap();
        Screens.waitFor(() -> marker(map, "info", newer) != null && marker(map, "noPub", grower) != null);
        assertEquals(31.72, map.getMapStatus().target.latitude, 1e-6);

        // performMarkerClick returns true when a listener handled the click and opened the info
        // window.
        assertTrue(map.performMarkerClick(marker(map, "info", older)));
        View window = map.getInfoWindow().getView();
        assertEquals("供应:", ((TextView) window.findViewById(R.id.tv_hint)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.tv)).getText().toString().contains("1.4元/斤"));
        assertTrue(((TextView) window.findViewById(R.id.tv2)).getText().toString().contains("1.3元/斤"));
        assertEquals(View.GONE, window.findViewById(R.id.tv3).getVisibility());
        window.findViewById(R.id.tv).performClick();
        assertEquals(newer, shadowOf(trade).getNextStartedActivity().getStringExtra("info_id"));
        // A map click away from the markers closes the info window, so getInfoWindow returns null.
        map.performMapClick(new LatLng(31.0, 117.0));
        assertNull(map.getInfoWindow());

        map.performMarkerClick(marker(map, "noPub", grower));
        window = map.getInfoWindow().getView();
        assertEquals("种植信息:", ((TextView) window.findViewById(R.id.tv_hint)).getText().toString());
        // The planting window shows the grower's crop and area as added by userCropsAdd: 水稻 and
        // "12" give 水稻 12亩.
        assertTrue(((TextView) window.findViewById(R.id.tv)).getText().toString().startsWith("水稻 12亩"));
        window.findViewById(R.id.tv).performClick();
        // Tapping the planting window starts LoginActivity for result with request code 1215.
        ShadowActivity.IntentForResult login = shadowOf(trade).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1215, login.requestCode);

        // The crop filter applies to the planting markers as well.
        filter(trade, R.id.ll_breed, "玉米", "全部");
        // Category 玉米 with option 全部 keeps the corn listing's marker and removes both rice
        // markers, the sale listing and the grower alike.
        Screens.waitFor(() -> marker(map, "info", corn) != null);
        assertNull(marker(map, "info", newer));
        assertNull(marker(map, "noPub", grower));
    }

    @Test
    public void buyListingDetail() throws Exception {
        Activity main = signedInMain();
        String t = tag(), seller = UserInfoUtil.getInstance().getUserId();
        String id = publish(main, false, "买" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        // A second buy listing is deleted through deleteMsg, so opening its id later exercises the
        // failed-query path.
        String gone = publish(main, false, "删" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        String[] body = new String[1];
        HttpApi.deleteMsg(main, UserInfoUtil.getInstance().getTicket(), gone, Screens.answer(body));
        // waitFor returns only once the answer has filled body[0], so the delete has completed
        // before the detail screens open.
        Screens.waitFor(() -> body[0] != null);
        Screens.signIn(main);

        Activity detail = showing(BuyInfoActivity.class, id, seller, "买" + t);
        List<String> texts = Screens.texts(detail);
        // The publish month "201709" shows as 2017年09月, and the price and quantity are joined into
        // one line: ￥1.1元/斤 3000斤.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("买粮详情", "￥1.1元/斤 3000斤", ADDRESS, "2017年09月", "测试用户", "关注", "供应")));
        // The grade table is rendered into the wv_gh WebView through loadDataWithBaseURL, so its
        // HTML is read back from the shadow.
        String table = shadowOf((WebView) detail.findViewById(R.id.wv_gh)).getLastLoadDataWithBaseURL().data;
        assertTrue(table.contains("等级") && table.contains("一等"));

        // The deleted listing's query fails: the screen shows a toast and keeps empty_layout
        // visible.
        Activity missing = open(BuyInfoActivity.class, gone, seller);
        Screens.waitFor(() -> "买粮信息详情查询失败".equals(ShadowToast.getTextOfLatestToast()));
        // a login, or a tap on the publisher, while the detail is missing changes nothing
        Screens.signIn(main);
        missing.findViewById(R.id.tv_name).performClick();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.empty_layout).getVisibility());
        // Opening a detail screen without info_id must throw during setup. The message is checked
        // to mention info_id, and the AssertionError inside the try fires only if setup succeeded.
        try {
            open(BuyInfoActivity.class, null, seller);
            throw new AssertionError("opened without info_id");
        } catch (RuntimeException expected) {
            assertTrue(String.valueOf(expected.getMessage()).contains("info_id"));
        }
    }

    @Test
    public void saleListingDetail() throws Exception {
        Activity main = signedInMain();
        String t = tag(), seller = UserInfoUtil.getInstance().getUserId();
        String id = publish(main, true, "卖" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        Screens.signIn(main);
        Screens.startServer();

        Activity detail = showing(SaleInfoActivity.class, id, seller, "卖" + t);
        // 共0条 shows the listing's count, which is zero for a fresh listing.
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("卖粮详情", "￥1.3元/斤 6000斤", ADDRESS, "2017年09月", "测试用户", "共0条")));
        String table = shadowOf((WebView) detail.findViewById(R.id.wv_gh)).getLastLoadDataWithBaseURL().data;
        assertTrue(table.contains("等级") && table.contains("一等"));
        // With user_id passed, the bottom bar is visible while the follow button stays invisible
        // and the reply box is gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_attention).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_replay).getVisibility());
        detail.findViewById(R.id.tv_name).performClick();
        // Tapping the publisher name starts a screen for result with request code 1215.
        assertEquals(1215, shadowOf(detail).getNextStartedActivityForResult().requestCode);

        // a login while the detail is missing changes nothing
        Activity missing = open(SaleInfoActivity.class, "no-such-info", seller);
        Screens.waitFor(() -> "卖粮信息详情查询失败".equals(ShadowToast.getTextOfLatestToast()));
        Screens.signIn(main);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void followsAndUnfollowsListing() throws Exception {
        Activity main = signedInMain();
        String t = tag(), seller = UserInfoUtil.getInstance().getUserId();
        String id = publish(main, true, "卖" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        Screens.signIn(main);
        // Changes is registered on the default EventBus to record every tag_collection_changed
        // post while the detail screen is open.
        Changes changes = new Changes();
        EventBus.getDefault().register(changes);
        try {
            Activity detail = open(SaleInfoActivity.class, id, seller);
            TextView label = detail.findViewById(R.id.tv_me_applyAuth);
            // The follow label must read 关注 and the follow button must be shown before the first
            // tap, so the tap reaches a screen that has loaded the listing.
            Screens.waitFor(() -> "关注".equals(label.getText().toString()) && detail.findViewById(R.id.ll_attention).isShown());
            detail.findViewById(R.id.ll_attention).performClick();
            Screens.waitFor(() -> "已关注".equals(label.getText().toString()));
            // collected() queries the server, so this checks the follow reached the server, not
            // just the label.
            assertTrue(collected().contains("卖" + t));
            detail.findViewById(R.id.ll_attention).performClick();
            Screens.waitFor(() -> "关注".equals(label.getText().toString()));
            assertFalse(collected().contains("卖" + t));
            detail.findViewById(R.id.ll_attention).performClick();
            Screens.waitFor(() -> "已关注".equals(label.getText().toString()));
            // Destroying the screen last opened closes the detail. After three toggles ending
            // followed, exactly one change for this id has been posted.
            screens.get(screens.size() - 1).pause().stop().destroy();
            assertEquals(Arrays.asList(id), changes.ids);
        } finally {
            // Unregistering in finally keeps the subscriber from outliving the test even when an
            // assertion fails.
            EventBus.getDefault().unregister(changes);
        }
    }

    @Test
    public void callsThePublisherAfterLogin() throws Exception {
        Screens.startServer();
        Activity main = start(MainActivity.class);
        // The phone returned by signIn is the account number that publish sends as the listing's
        // contact phone.
        String phone = Screens.signIn(main), seller = UserInfoUtil.getInstance().getUserId();
        String t = tag(), id = publish(main, false, "买" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        Screens.signIn(main);
        Screens.startServer();
        Activity detail = showing(BuyInfoActivity.class, id, seller, "买" + t);
        detail.findViewById(R.id.btn_call).performClick();
        // Calling the publisher first starts LoginActivity for result.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Screens.signIn(main);
        // Delivering RESULT_OK for the login Intent resumes the call flow. The dialog then shows
        // the phone split as digits 0–2, 3–6 and the rest, joined by hyphens.
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(Screens.withText(root, phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7)));
        Screens.withText(root, "呼叫").performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping 呼叫 starts ACTION_DIAL with a tel: URI of the unformatted phone.
        assertEquals("tel:" + phone, dial.getDataString());
    }

    @Test
    public void opensFinanceAndHowToTradePages() throws Exception {
        Activity main = signedInMain();
        String seller = UserInfoUtil.getInstance().getUserId();
        String id = publish(main, true, "卖" + tag(), "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        Screens.startServer();
        Activity detail = open(SaleInfoActivity.class, id, seller);
        detail.findViewById(R.id.tv_how2jy).performClick();
        // follow opens the page the detail screen started, and loadedUrl reads the URL its WebView
        // last loaded.
        assertEquals(Constants.HOW_TO_TRADE_URL, loadedUrl(follow(detail)));
        detail.findViewById(R.id.tv_jr).performClick();
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The finance link starts LoginActivity for result with request code 1002. After signing
        // in, the same link opens QUE_FINANCE_URL formatted with the current ticket.
        assertEquals(1002, login.requestCode);
        Screens.signIn(main);
        detail.findViewById(R.id.tv_jr).performClick();
        assertEquals(String.format(Constants.QUE_FINANCE_URL, UserInfoUtil.getInstance().getTicket()), loadedUrl(follow(detail)));
    }

    @Test
    public void viewsAnotherUserAndFollowsThem() throws Exception {
        Activity main = signedInMain();
        String t = tag(), seller = UserInfoUtil.getInstance().getUserId();
        String saleId = publish(main, true, "卖" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        publish(main, false, "买" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        Screens.signIn(main);
        Activity detail = showing(SaleInfoActivity.class, saleId, seller, "卖" + t);
        detail.findViewById(R.id.tv_name).performClick();
        Activity user = follow(detail);
        // The publisher name opens the user screen with the seller's id under key_user_id.
        assertEquals(seller, user.getIntent().getStringExtra("key_user_id"));
        // The user screen lists both of the seller's listings, a follower count of 0 and a heading
        // built from the user name plus 的发布.
        Screens.waitFor(() -> Screens.texts(user).containsAll(Arrays.asList("卖" + t, "买" + t, "关注0", "测试用户的发布")));
        assertTrue(Screens.texts(user).contains("价格:1.3元/斤"));
        assertEquals(View.GONE, user.findViewById(R.id.iv_auth_state).getVisibility());

        // Following from the user screen raises the shown count from 关注0 to 关注1.
        user.findViewById(R.id.ud_focus_icon).performClick();
        Screens.waitFor(() -> Screens.texts(user).contains("关注1"));
        // The letter button opens ChatActivity for the shown user through key_chat_userid.
        user.findViewById(R.id.ud_letter).performClick();
        Intent chat = shadowOf(user).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(seller, chat.getStringExtra("key_chat_userid"));
        clickRow(user.findViewById(R.id.ud_lv), "卖" + t);
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(SaleInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saleId, next.getStringExtra("info_id"));
    }

    @Test
    public void followedUsersTab() throws Exception {
        Activity start = signedInMain();
        String seller = UserInfoUtil.getInstance().getUserId();
        String[] body = new String[1];
        // The seller's address is set first, because the followed-users row is found by the text
        // 地址: plus that address.
        HttpApi.perfect(new HttpParams() {{
            put("service_code", "SYS_USER_UPDATE");
            put("ticket", UserInfoUtil.getInstance().getTicket());
            put("address", ADDRESS);
        }}, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        Screens.signIn(start);
        // body[0] is cleared so the next waitFor waits for the attention answer rather than
        // returning on the earlier one.
        body[0] = null;
        HttpApi.attention(start, UserInfoUtil.getInstance().getTicket(), seller, "add", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_four).performClick();
        // tab_four shows the follow tab, whose people page is MyAttentionFragment.
        View people = page(main, MyAttentionFragment.class);
        Screens.waitFor(() -> shows(people, "地址:" + ADDRESS));
        clickRow(people.findViewById(R.id.lv_attention), "地址:" + ADDRESS);
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(seller, user.getStringExtra("key_user_id"));
        AdapterView<?> list = people.findViewById(R.id.lv_attention);
        // getChildAt(0) assumes the followed seller is the first laid-out row. The mail button
        // opens a chat with that seller.
        list.getChildAt(0).findViewById(R.id.ll_mail).performClick();
        assertEquals(seller, shadowOf(main).getNextStartedActivity().getStringExtra("key_chat_userid"));
        // The follow button on the row unfollows. The list then empties, which the wait on the
        // adapter count checks.
        list.getChildAt(0).findViewById(R.id.ll_attention).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void followedListingsTab() throws Exception {
        Activity start = signedInMain();
        String t = tag(), seller = UserInfoUtil.getInstance().getUserId();
        String first = publish(start, true, "先" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        String second = publish(start, false, "后" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        Screens.signIn(start);
        // Each follow sends the listing type along with its id: "1" for the sale listing and "0"
        // for the buy listing, matching how they were published.
        for (String[] info : new String[][]{{first, "1"}, {second, "0"}}) {
            String[] body = new String[1];
            HttpApi.collect(start, UserInfoUtil.getInstance().getTicket(), info[0], info[1], "add", Screens.answer(body));
            Screens.waitFor(() -> body[0] != null);
        }

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_four).performClick();
        ((NoPreViewPager) page(main, AttentionFragment.class).findViewById(R.id.first_vp)).setCurrentItem(1);
        View listings = page(main, MyCollectionFragment.class);
        AdapterView<?> list = listings.findViewById(R.id.lv_collection);
        Screens.waitFor(() -> shows(listings, "先" + t) && shows(listings, "后" + t));
        clickRow(list, "后" + t);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second, detail.getStringExtra("info_id"));
        assertEquals(seller, detail.getStringExtra("user_id"));
        // Unfollowed on the detail screen: leaving it takes the row off the list.
        Activity buy = open(detail);
        TextView label = buy.findViewById(R.id.tv_me_applyAuth);
        Screens.waitFor(() -> "已关注".equals(label.getText().toString()));
        buy.findViewById(R.id.ll_attention).performClick();
        Screens.waitFor(() -> "关注".equals(label.getText().toString()));
        // The row leaves the collection list only after the detail screen is destroyed, so the
        // destroy is what brings the list up to date.
        screens.get(screens.size() - 1).pause().stop().destroy();
        Screens.waitFor(() -> !shows(listings, "后" + t));

        // The row's own follow button unfollows directly from the list. collected() then confirms
        // neither listing is followed any longer.
        row(list, "先" + t).findViewById(R.id.ll_attention).performClick();
        Screens.waitFor(() -> !shows(listings, "先" + t));
        assertFalse(collected().contains("先" + t) || collected().contains("后" + t));
    }

    @Test
    public void detailsOpenFromMessagesWithInfoIdAlone() throws Exception {
        Activity main = signedInMain();
        String t = tag();
        String saleId = publish(main, true, "卖" + t, "1", "101", "籼稻", "1.3", "6000", LON, LAT);
        String buyId = publish(main, false, "买" + t, "2", "201", "黄玉米", "1.1", "3000", LON, LAT);
        // As MsgListDelegate and HandlerMsgService open them for OPEN_SALE_CROPS / OPEN_BUY_CROPS: the publisher reads a notice on the listing.
        for (Activity detail : new Activity[]{open(SaleInfoActivity.class, saleId, null), open(BuyInfoActivity.class, buyId, null)}) {
            Screens.waitFor(() -> Screens.texts(detail).contains("卖" + t) || Screens.texts(detail).contains("买" + t));
            // Without user_id, the bottom bar is gone and the follow button invisible.
            assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_attention).getVisibility());
            // Opened alone from a notification, back goes to the main screen.
            assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
            assertTrue(detail.isFinishing());
        }
    }

    // ---- helpers ----

    /** Publishes a listing as the signed-in user through the app's own call, as the publish screens do; returns its info_id. */
    private static String publish(Activity a, boolean sale, String title, String cls, String breedId, String breed,
                                  String price, String num, String lon, String lat) throws Exception {
        // The listing is published by whoever is signed in. Its contact phone is the login's
        // account number, and its area is always 肥西县 with ADDRESS.
        UserInfoUtil u = UserInfoUtil.getInstance();
        // spec_id is the class followed by "101", e.g. cls "1" gives "1101", with an empty value.
        String phone = u.getLoginResp().getAcc_nbr(), spec = "[{\"spec_id\":\"" + cls + "101\",\"spec_value\":\"\"}]";
        String[] body = new String[1];
        // Sale and buy publishing take different argument lists. Both receive the same ticket,
        // user, place, title, price, quantity, breed and month "201709".
        if (sale) {
            HttpApi.sellPublish(a, u.getTicket(), u.getUserId(), "测试用户", phone, "肥西县", ADDRESS, lon, lat, title, cls, breedId, breed,
                    price, "", num, "10", "201709", "14", "70", "", "", spec, Screens.answer(body));
        } else {
            HttpApi.buyPublish(a, u.getTicket(), u.getUserId(), "测试用户", phone, "肥西县", ADDRESS, lon, lat, title, cls, price, num, "",
                    breedId, breed, "201709", "", spec, Screens.answer(body));
        }
        Screens.waitFor(() -> body[0] != null);
        // The id is read from data.info_id of the answer. A missing key throws JSONException and
        // fails the test.
        return new JSONObject(body[0]).getJSONObject("data").getString("info_id");
    }

    /** A new user in the area with a rice crop and no sale listing (a grey planting marker); returns the user id. */
    private static String grower(Activity a, String lon, String lat) throws Exception {
        // signIn here switches UserInfoUtil to a fresh login, so the grower's calls below use that
        // user's ticket and id.
        Screens.signIn(a);
        UserInfoUtil u = UserInfoUtil.getInstance();
        String[] body = new String[1];
        // The profile update sets the area, address and the given coordinates, which place the
        // grower's marker on the map.
        HttpApi.perfect(new HttpParams() {{
            put("service_code", "SYS_USER_UPDATE");
            put("ticket", u.getTicket());
            put("area", "安徽省合肥市肥西县");
            put("address", ADDRESS);
            put("longitude", lon);
            put("latitude", lat);
        }}, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        // Clearing body[0] lets the next wait tell the crop answer from the profile answer.
        body[0] = null;
        // Adds a rice crop (class "1", breed "101") with "12" and "900". The map window shows the
        // "12" as 12亩.
        HttpApi.userCropsAdd(a, u.getTicket(), "1", "101", "籼稻", "12", "900", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        return u.getUserId();
    }

    /**
     * Returns the signed-in user's raw collection answer. Callers only test whether a title
     * appears anywhere in the text.
     */
    private static String collected() throws Exception {
        String[] body = new String[1];
        HttpApi.qryMyCollections(RuntimeEnvironment.getApplication(), UserInfoUtil.getInstance().getTicket(), "1", "20", "", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        return body[0];
    }

    /**
     * Six zero-padded digits from microseconds mod one million, e.g. nanoTime 12345678901234 gives
     * 12345678901 µs, then 678901, hence "678901".
     */
    private static String tag() {
        return String.format("%06d", System.nanoTime() / 1000 % 1000000);
    }

    /** What the area picker does: stores the area and tells the screens. */
    private static void chooseArea() {
        UserInfoUtil u = UserInfoUtil.getInstance();
        u.setProvince("安徽省");
        u.setCity("合肥市");
        u.setAreaName("肥西县");
        EventBus.getDefault().post(true, "tag_area_changed");
    }

    /** From the main screen's first tile (粮食交易) to the trade screen. */
    private BusinessActivity trade(Activity main) throws Exception {
        // Clicking before the tile is shown could miss the click, so the wait comes first. follow
        // then opens the screen the click started.
        Screens.waitFor(() -> main.findViewById(R.id.ll_app1).isShown());
        main.findViewById(R.id.ll_app1).performClick();
        return (BusinessActivity) follow(main);
    }

    /**
     * The class is loaded from the Intent's component name, so the unchecked cast trusts the
     * caller's expected type.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // The controller is recorded before setup, so closeScreens also tears down a screen whose
        // setup threw.
        screens.add(c);
        // setup runs create, start, post-create and resume, leaving the screen fully shown before
        // returning.
        return c.setup().get();
    }

    private <T extends Activity> T start(Class<T> cls) throws Exception {
        // Builds an explicit Intent with no extras for the given screen class.
        return open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** A new main screen, signed in as a new user. */
    private Activity signedInMain() throws Exception {
        // The server is started before the main screen is created and the user signs in.
        Screens.startServer();
        Activity main = start(MainActivity.class);
        Screens.signIn(main);
        return main;
    }

    /** As Screens.follow: the next screen the activity starts, created and shown. */
    private Activity follow(final Activity from) throws Exception {
        // A one-element array lets the lambda store the Intent it found while polling.
        final Intent[] next = new Intent[1];
        // Each poll removes any started Intent it reads, so the one-element array keeps it for the
        // caller.
        Screens.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    /** A detail screen started with the extras the lists pass. */
    private Activity open(Class<? extends Activity> cls, String infoId, String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("info_id", infoId);
        // A null userId leaves the user_id extra absent entirely, which is how notifications open
        // details. A null infoId is still put, as a null extra.
        if (userId != null) intent.putExtra("user_id", userId);
        return open(intent);
    }

    /** As open, once the screen shows this title. */
    private Activity showing(Class<? extends Activity> cls, String infoId, String userId, String title) throws Exception {
        Activity detail = open(cls, infoId, userId);
        // Returns only once the listing title is among the screen's texts, so the listing has
        // loaded.
        Screens.waitFor(() -> Screens.texts(detail).contains(title));
        return detail;
    }

    /**
     * Depth-first search through each fragment manager and, for added fragments, their child
     * managers. Returns the first instance of cls found, or null.
     */
    private static Fragment find(FragmentManager fm, Class<?> cls) {
        // getFragments can return null on older support libraries, which counts as none found.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (cls.isInstance(f)) return f;
            Fragment in = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (in != null) return in;
        }
        return null;
    }

    private static View page(FragmentActivity a, Class<?> cls) {
        // Returns the root view of the first matching fragment.
        return find(a.getSupportFragmentManager(), cls).getView();
    }

    private static boolean shows(View root, String text) {
        // A matching view counts only while isShown, so text on a hidden page or a closed panel
        // reads as absent.
        View v = Screens.withText(root, text);
        return v != null && v.isShown();
    }

    private static String loadedUrl(Activity page) {
        // Takes the first child of the content frame as a WebView, so this fits only pages whose
        // whole content is that view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The index among the list's children of the row showing this text, or -1. */
    private static int child(AdapterView<?> list, String text) {
        // Only laid-out children are searched, so rows scrolled out of view are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.withText(list.getChildAt(i), text) != null) return i;
        }
        return -1;
    }

    /** The list position of the row showing this text, or -1. */
    private static int rowOf(View page, String text) {
        AdapterView<?> list = page.findViewById(R.id.lv);
        int i = child(list, text);
        // The adapter position is the first visible position plus the child index, e.g. first
        // visible 3 and child 1 gives 4.
        return i < 0 ? -1 : list.getFirstVisiblePosition() + i;
    }

    private static View row(AdapterView<?> list, String text) {
        int i = child(list, text);
        // Fails the test at once when no laid-out row shows the text.
        if (i < 0) throw new AssertionError("no row shows " + text);
        return list.getChildAt(i);
    }

    private static void clickRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        // The click passes the row's adapter position and item id, as a real tap on the row would.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The trade screen's sale list, once it shows both listings. */
    private static View saleList(BusinessActivity trade, String one, String other) throws Exception {
        // One tap on the right label switches the sale page from map to list before waiting for
        // both titles.
        trade.findViewById(R.id.tv_right).performClick();
        View sale = page(trade, SaleFragment.class);
        Screens.waitFor(() -> shows(sale, one) && shows(sale, other));
        return sale;
    }

    /** Opens the condition panel with this button and picks a category and an option of it; returns the panel. */
    private static View filter(BusinessActivity trade, int button, String category, String option) throws Exception {
        // The button opens the shared condition panel csv. The wait covers its showing up before
        // cells are picked.
        trade.findViewById(button).performClick();
        View panel = trade.findViewById(R.id.csv);
        Screens.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // The category is picked first, because its pick decides which options the spec grid
        // offers.
        pick(panel, R.id.gv_category, category);
        pick(panel, R.id.gv_spec, option);
        return panel;
    }

    /** Taps the grid cell of the condition panel showing this text. */
    private static void pick(View panel, int gridId, String text) {
        AdapterView<?> grid = panel.findViewById(gridId);
        // Cells are built fresh from the adapter with no convertView instead of read from laid-out
        // children, so a cell out of view is still found. The click relies on the adapter
        // attaching handling in getView.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = Screens.withText(grid.getAdapter().getView(i, null, grid), text);
            if (cell != null) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no cell shows " + text);
    }

    /** The map marker carrying this listing ("info") or planting user ("noPub"). */
    private static Marker marker(BaiduMap map, String key, String id) {
        // Every overlay's extra bundle is scanned. A sale listing is matched by info_id under
        // "info", and a planting user by user_id under "noPub".
        for (Overlay o : map.getOverlays()) {
            Bundle extra = o.getExtraInfo();
            Object x = extra == null ? null : extra.getSerializable(key);
            if (x instanceof SaleInfoQryResp.SaleInfoQry && id.equals(((SaleInfoQryResp.SaleInfoQry) x).getInfo_id())
                    || x instanceof SaleInfoQryResp.NoPub && id.equals(((SaleInfoQryResp.NoPub) x).getUser_id())) {
                // Only overlays whose extras matched are returned, cast to Marker as the map's
                // markers are added.
                return (Marker) o;
            }
        }
        return null;
    }

    /** Collects the info ids the detail screens report as follow changes. */
    public static class Changes {
        /**
         * Ids in the order the posts arrived, so duplicates show up as repeated entries.
         */
        final List<String> ids = new ArrayList<>();

        /**
         * Receives String posts tagged tag_collection_changed on the default EventBus while
         * registered.
         */
        @Subscriber(tag = "tag_collection_changed")
        public void changed(String infoId) {
            ids.add(infoId);
        }
    }
}
