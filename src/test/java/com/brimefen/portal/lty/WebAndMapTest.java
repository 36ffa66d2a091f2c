/*
 * Robolectric tests that drive the plug-in web page, the weather screen, the address form and the
 * two map screens through their views, JavaScript-bridge calls and started intents, then assert on
 * titles, toasts, loaded URLs and activity results. Plug-in tests send JSON "exec" messages over
 * the BridgeWebView and wait for the reply callback. Map tests hand a location fix to
 * Screens.locate and then poll until the map and the place list catch up. Most tests start the
 * server and sign in first, and the @After method clears the shared area and location state so
 * that later tests begin clean.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ah.woyi.ltyqx_aar.activity.MainFragment;
import com.ah.woyi.ltyqx_aar.util.WeatherListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AgricultureAskQuestionActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyLocationActivity;
import com.brimefen.portal.lty.ui.activity.SelectLocationActivity;
import com.brimefen.portal.lty.ui.activity.ViewLocationActivity;
import com.brimefen.portal.lty.ui.activity.WeatherActivity;
import com.brimefen.portal.lty.ui.dialog.ShareDialog;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zenronix.jsplugin.ui.NavigationWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Plug-in web pages, weather, address and maps. */
@RunWith(RobolectricTestRunner.class)
public class WebAndMapTest {

    /** Forgets this test's area and location fix (the session store outlives the test). */
    @After
    public void forget() {
        Screens.forget();
    }

    /**
     * The ticket is appended with "&", so NJFW already carries a query string; pluginPageToolbar
     * checks that this exact string is the URL the WebView loaded.
     */
    private static final String PAGE = Constants.NJFW + "&ticket=t";

    private static NavigationWebActivity page() {
        // Every call builds a new activity, with the URL in the "url" extra, and runs it through
        // create, start and resume via setup().
        return Robolectric.buildActivity(NavigationWebActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
    }

    private static BridgeWebView web(Activity page) {
        // The id comes from the jsplugin library's R, not the app's R, because this layout belongs
        // to that library.
        return page.findViewById(com.zenronix.jsplugin.R.id.wv_web_webView);
    }

    /** What the page's script does: calls a native plug-in through the bridge; returns its answer once it came. */
    private static JSONObject exec(Activity page, String service, String action, String args) throws Exception {
        // A one-slot array lets the reply lambda store a value, because locals captured by a
        // lambda must be effectively final.
        String[] out = new String[1];
        // The payload is built by plain concatenation: args must already be a JSON array literal
        // such as "[31.8,117.2,31.9,117.3]", and service and action are inserted inside quotes
        // without escaping.
        web(page).dispatch("exec", "{\"service\":\"" + service + "\",\"action\":\"" + action + "\",\"args\":" + args + "}", data -> out[0] = data);
        // The plug-in may answer later, so this polls until the callback has filled the slot
        // instead of reading it right away.
        Screens.waitFor(() -> out[0] != null);
        return new JSONObject(out[0]);
    }

    @Test
    public void pluginPageToolbar() throws Exception {
        NavigationWebActivity page = page();
        assertEquals(PAGE, shadowOf((WebView) web(page)).getLastLoadedUrl());
        // Every reply to the three Toolbar calls below lands in this slot; the assertNull further
        // down proves that none of them answered.
        String[] none = new String[1];
        web(page).dispatch("exec", "{\"service\":\"Toolbar\",\"action\":\"setTitle\",\"args\":[\"问题详情\"]}", data -> none[0] = data);
        // The second argument is the string "null", so only right button 1 is configured ("回答")
        // and right button 2 stays GONE.
        web(page).dispatch("exec", "{\"service\":\"Toolbar\",\"action\":\"itembarConfig\",\"args\":[\"{\\\"text\\\":\\\"回答\\\"}\",\"null\"]}", data -> none[0] = data);
        // Two tabs are configured, and the first is marked checked; the second tab's text, "最热",
        // is asserted on rb_tab2 below.
        web(page).dispatch("exec", "{\"service\":\"Toolbar\",\"action\":\"tabbarConfig\",\"args\":[\"{\\\"text\\\":\\\"最新\\\",\\\"checked\\\":true}\",\"{\\\"text\\\":\\\"最热\\\"}\"]}", data -> none[0] = data);
        assertNull(none[0]);
        assertEquals("问题详情", ((TextView) page.findViewById(com.zenronix.jsplugin.R.id.tv_web_title)).getText().toString());
        TextView right1 = page.findViewById(com.zenronix.jsplugin.R.id.tv_web_rightButton1);
        assertEquals(View.VISIBLE, right1.getVisibility());
        assertEquals("回答", right1.getText().toString());
        assertEquals(View.GONE, page.findViewById(com.zenronix.jsplugin.R.id.tv_web_rightButton2).getVisibility());
        assertEquals("最热", ((TextView) page.findViewById(com.zenronix.jsplugin.R.id.rb_tab2)).getText().toString());

        right1.performClick();
        page.findViewById(com.zenronix.jsplugin.R.id.rb_tab2).performClick();
        // Each click records a native-to-page call on the web view. The last two recorded calls
        // are therefore the right-button tap followed by the tab tap, in click order.
        BridgeWebView.Call tap = web(page).calls.get(web(page).calls.size() - 2), tab = web(page).calls.get(web(page).calls.size() - 1);
        assertEquals("onClickRightItembar", tap.handlerName);
        assertEquals("回答", new JSONObject(tap.data).getString("text"));
        assertEquals("onClickCenterItembar", tab.handlerName);
        assertEquals("最热", new JSONObject(tab.data).getString("text"));

        // setTitle with an empty argument list answers with status "error" in its reply; it does
        // not throw.
        assertEquals("error", exec(page, "Toolbar", "setTitle", "[]").getString("status"));
        // The back button finishes the activity rather than navigating the web view back.
        page.findViewById(com.zenronix.jsplugin.R.id.tv_web_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void nativePlugins() throws Exception {
        // This test reads a location fix and opens native screens, so the server is started before
        // the page is built.
        Screens.startServer();
        NavigationWebActivity page = page();
        // The argument order is lat1, lon1, lat2, lon2. Worked example: 0.1° of latitude is about
        // 11.12 km, and 0.1° of longitude at 31.85° is about 11.12 × 0.849 ≈ 9.45 km, so √(11.12²
        // + 9.45²) ≈ 14.59 km. That falls inside 14000–15000 m, and the message text holds the
        // number in metres.
        double metres = Double.parseDouble(exec(page, "Location", "getDistance", "[31.8,117.2,31.9,117.3]").getString("message"));
        assertTrue(String.valueOf(metres), metres > 14000 && metres < 15000);
        // An action the Location plug-in does not know gives the message "Action not found."
        // instead of a failure.
        assertEquals("Action not found.", exec(page, "Location", "track", "[]").getString("message"));

        String[] fix = new String[1];
        // GPS is dispatched before any fix exists, so its reply can only arrive after
        // Screens.locate supplies one.
        web(page).dispatch("exec", "{\"service\":\"Location\",\"action\":\"GPS\",\"args\":[]}", data -> fix[0] = data);
        Screens.locate(31.86, 117.27, "安徽省", "合肥市", "蜀山区", "安徽省合肥市蜀山区长江西路");
        Screens.waitFor(() -> fix[0] != null);
        // The reply's message is itself a JSON string, so it is parsed twice to reach longitude,
        // latitude and address.
        JSONObject where = new JSONObject(new JSONObject(fix[0]).getString("message"));
        // The coordinates come back as strings that echo the fix: 117.27 and 31.86.
        assertEquals("117.27", where.getString("longitude"));
        assertEquals("31.86", where.getString("latitude"));
        assertEquals("安徽省合肥市蜀山区长江西路", where.getString("address"));

        // Code "002" with a JSON-string argument opens ChatActivity, and the argument's id and
        // name become the key_chat_userid and key_chat_username extras.
        JSONObject opened = exec(page, "OpenNative", "open", "[\"002\",\"{\\\"id\\\":\\\"9001\\\",\\\"name\\\":\\\"农技专家\\\"}\"]");
        assertEquals("启动成功", opened.getString("message"));
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9001", chat.getStringExtra("key_chat_userid"));
        assertEquals("农技专家", chat.getStringExtra("key_chat_username"));
        // Code "001" needs no second argument and opens AgricultureAskQuestionActivity.
        exec(page, "OpenNative", "open", "[\"001\"]");
        assertEquals(AgricultureAskQuestionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        String[] said = new String[1];
        web(page).dispatch("exec", "{\"service\":\"Voice\",\"action\":\"input\",\"args\":[]}", data -> said[0] = data);
        // The Voice plug-in creates its recognizer asynchronously, so the test waits for the
        // shadow to have one before it triggers results on it.
        Screens.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("水稻叶子发黄")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        Screens.waitFor(() -> said[0] != null);
        // The first recognition result becomes the reply message unchanged.
        assertEquals("水稻叶子发黄", new JSONObject(said[0]).getString("message"));
    }

    @Test
    public void localWeatherReadAloud() throws Exception {
        Screens.startServer();
        // The province, city and area are set before MainActivity is built, so the weather title
        // and URL are built from 肥西县.
        UserInfoUtil.getInstance().setProvince("安徽省");
        UserInfoUtil.getInstance().setCity("合肥市");
        UserInfoUtil.getInstance().setAreaName("肥西县");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.signIn(main);
        // The weather entry becomes visible only after sign-in completes, hence the wait before
        // the click.
        Screens.waitFor(() -> main.findViewById(R.id.ll_app2).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_app2).performClick();
        // Screens.follow opens the activity that the click started, so the click must come first.
        FragmentActivity weather = (FragmentActivity) Screens.follow(main);
        assertTrue(weather instanceof WeatherActivity);
        assertEquals("肥西县", ((TextView) weather.findViewById(R.id.tv_title)).getText().toString());
        MainFragment module = (MainFragment) weather.getSupportFragmentManager().findFragmentById(R.id.fl_weather);
        // The prov, city and name parameters are the percent-encoded UTF-8 forms of 安徽省, 合肥市 and
        // 肥西县, and userid is the signed-in user's id.
        assertEquals("http://weather.example/WDPApp/app/weather/index1?flag=1&userid=" + UserInfoUtil.getInstance().getUserId()
                        + "&prov=%E5%AE%89%E5%BE%BD%E7%9C%81&city=%E5%90%88%E8%82%A5%E5%B8%82&name=%E8%82%A5%E8%A5%BF%E5%8E%BF",
                shadowOf(module.webview).getLastLoadedUrl());

        // What the page's script calls on its "Android" interface.
        ((MainFragment) shadowOf(module.webview).getJavascriptInterface("Android")).play("肥西县今天晴，东南风3级", "1");
        // Robolectric runs no real speech engine, so the test fires onInit with SUCCESS itself.
        // The text handed to play is then expected as the last spoken text.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("肥西县今天晴，东南风3级", shadowOf(tts).getLastSpokenText());

        // The application object implements WeatherListener, and that is how the weather module
        // asks the app to share or to log in.
        WeatherListener app = (WeatherListener) RuntimeEnvironment.getApplication();
        app.shareForResult(weather, "肥西天气", "今天晴", "http://weather.example/share");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        app.toLogin();
        // toLogin starts LoginActivity from the application context, so the started intent is read
        // from the application's shadow rather than the activity's.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        weather.findViewById(R.id.tv_left).performClick();
        // The left button starts MainActivity with a new intent rather than only finishing the
        // weather screen.
        assertEquals(MainActivity.class.getName(), shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setMyAddress() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.signIn(main);
        // from=2 and the login response are passed as extras.
        Activity mine = Screens.open(new Intent(main, MyLocationActivity.class)
                .putExtra("data_resp", UserInfoUtil.getInstance().getLoginResp()).putExtra("from", 2));
        // With an empty form, submit reports the missing area first, and the location row refuses
        // to open until an area is chosen.
        mine.findViewById(R.id.btn_submit).performClick();
        assertEquals("区域信息为空，请选择区域", ShadowToast.getTextOfLatestToast());
        mine.findViewById(R.id.ll2).performClick();
        assertEquals("请先选择区域", ShadowToast.getTextOfLatestToast());

        mine.findViewById(R.id.ll1).performClick();
        // The area picker is a DialogFragment tagged "area"; its buttons are reached through the
        // dialog window's decor view.
        View dialog = ((DialogFragment) Screens.fragment(mine, "area")).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK is validated level by level: with nothing picked it asks for a province, and after
        // province and city it still asks for a district.
        assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
        Screens.pickArea(dialog, R.id.ll1, "安徽省");
        Screens.pickArea(dialog, R.id.ll2, "合肥市");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择区/县", ShadowToast.getTextOfLatestToast());
        Screens.pickArea(dialog, R.id.ll3, "肥西县");
        dialog.findViewById(R.id.btn_ok).performClick();
        // tv_area shows province, city and district joined with no separator.
        assertEquals("安徽省合肥市肥西县", ((TextView) mine.findViewById(R.id.tv_area)).getText().toString());
        mine.findViewById(R.id.btn_submit).performClick();
        // With an area but no coordinates, submit asks for a new location fix.
        assertEquals("经纬度信息不完善，请重新定位", ShadowToast.getTextOfLatestToast());

        Screens.locate(31.72, 117.16, "安徽省", "合肥市", "肥西县", "安徽省合肥市肥西县上派镇");
        // With the fix set, the location row now opens SelectLocationActivity, and it passes the
        // chosen district as key_area.
        mine.findViewById(R.id.ll2).performClick();
        Intent pickIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals("肥西县", pickIntent.getStringExtra("key_area"));
        Activity pick = Screens.open(pickIntent);
        ListView places = pick.findViewById(R.id.lv);
        // The map has to centre on the fix's latitude, and the list has to reach two rows, before
        // a row can be picked.
        Screens.waitFor(() -> ((MapView) pick.findViewById(R.id.mapview)).getMap().getMapStatus().target.latitude == 31.72);
        Screens.waitFor(() -> places.getAdapter().getCount() == 2);
        places.performItemClick(null, 0, 0);
        pick.findViewById(R.id.tv_right).performClick();
        Screens.waitFor(pick::isFinishing);
        // The picker's result is handed back to the form by hand with receiveResult, using the
        // original request intent.
        shadowOf(mine).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // tv_axis shows longitude first, then latitude, in the format "经度 x,纬度 y".
        assertEquals("经度 117.16,纬度 31.72", ((TextView) mine.findViewById(R.id.tv_axis)).getText().toString());
        ((EditText) mine.findViewById(R.id.et_address)).setText("");
        // An empty address is rejected even after the area and the coordinates are both valid.
        mine.findViewById(R.id.btn_submit).performClick();
        assertEquals("地址为空，请填写地址", ShadowToast.getTextOfLatestToast());
        ((EditText) mine.findViewById(R.id.et_address)).setText("上派镇农技站");
        mine.findViewById(R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        // The result carries an AreaInfos under key_area_infos; its six fields are compared in the
        // order longitude, latitude, province, city, area, address.
        MyLocationActivity.AreaInfos info = (MyLocationActivity.AreaInfos) shadowOf(mine).getResultIntent().getSerializableExtra("key_area_infos");
        assertEquals(Arrays.asList("117.16", "31.72", "安徽省", "合肥市", "肥西县", "上派镇农技站"),
                Arrays.asList(info.longitude, info.latitude, info.province, info.city, info.area, info.address));
    }

    @Test
    public void pickPointOnMap() throws Exception {
        Screens.startServer();
        // The fix is given before the activity is built, so the picker can centre on it and list
        // it.
        Screens.locate(31.72, 117.16, "安徽省", "合肥市", "肥西县", "安徽省合肥市肥西县上派镇");
        Activity pick = Robolectric.buildActivity(SelectLocationActivity.class,
                new Intent().putExtra("key_area", "肥西县")).setup().get();
        pick.findViewById(R.id.tv_right).performClick();
        // Confirming before any row is chosen only shows a toast and does not finish the screen.
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());
        BaiduMap map = ((MapView) pick.findViewById(R.id.mapview)).getMap();
        ListView places = pick.findViewById(R.id.lv);
        Screens.waitFor(() -> map.getMapStatus().target.latitude == 31.72);
        Screens.waitFor(() -> places.getAdapter().getCount() == 2);
        // Row 0 is the "当前位置" entry, read from tv1; row 1 shows the fix's address in tv2.
        assertEquals("当前位置", ((TextView) places.getAdapter().getView(0, null, places).findViewById(R.id.tv1)).getText().toString());
        assertEquals("安徽省合肥市肥西县上派镇", ((TextView) places.getAdapter().getView(1, null, places).findViewById(R.id.tv2)).getText().toString());

        // Picking row 1 and confirming finishes the picker with RESULT_OK and a
        // ReverseGeoCodeResult under key_location, built from the fix.
        places.performItemClick(null, 1, 1);
        pick.findViewById(R.id.tv_right).performClick();
        Screens.waitFor(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        ReverseGeoCodeResult result = shadowOf(pick).getResultIntent().getParcelableExtra("key_location");
        assertEquals("安徽省合肥市肥西县上派镇", result.getAddress());
        assertEquals("肥西县", result.getAddressDetail().district);
        assertEquals(117.16, result.getLocation().longitude, 1e-9);
    }

    @Test
    public void seePlaceOnMap() throws Exception {
        // No server is started here; the screen only draws coordinates it is given.
        Activity from = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The arguments are longitude then latitude, as strings; the marker assertions below
        // confirm that order.
        UIHelper.openCurrentLocation(from, "117.2", "31.8");
        Activity view = Screens.follow(from);
        assertTrue(view instanceof ViewLocationActivity);
        BaiduMap map = ((MapView) view.findViewById(R.id.mapview)).getMap();
        // A single overlay is expected: the marker at the given point.
        Screens.waitFor(() -> map.getOverlays().size() == 1);
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals(31.8, marker.getPosition().latitude, 1e-9);
        assertEquals(117.2, marker.getPosition().longitude, 1e-9);
        Screens.waitFor(() -> map.getMapStatus().target.latitude == 31.8);
        // The camera zooms to level 15 once it is centred on the point.
        assertEquals(15f, map.getMapStatus().zoom, 0);
        try {
            // A longitude that is not a number, "东经", makes setup throw IllegalArgumentException
            // with a message.
            Robolectric.buildActivity(ViewLocationActivity.class, new Intent().putExtra(ViewLocationActivity.KEY_LONGITUDE, "东经")
                    .putExtra(ViewLocationActivity.KEY_LATITUDE, "31.8")).setup();
            // This line is reached only if setup accepted the bad longitude; the AssertionError is
            // not caught by the IllegalArgumentException handler, so the test fails.
            throw new AssertionError("started without a place");
        } catch (IllegalArgumentException e) {
            assertFalse(e.getMessage().isEmpty());
        }
    }
}
