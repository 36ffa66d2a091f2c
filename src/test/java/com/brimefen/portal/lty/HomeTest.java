/*
 * Drives MainActivity and the helpers behind its home tab under Robolectric against the local
 * server: tab and back handling, area choice and the location offer, the advert carousel, the app
 * tiles, the market board, sharing and network loss, plus ConfigHelper's and AppHelper's caches.
 * openMain starts the server, releases the current login and builds MainActivity, so tests that
 * use it begin signed out; tests that need a user sign in part-way and feed the login result back
 * through the shadow activity. Where a test waits for a cache file to be written, it deletes that
 * file first, and Screens.restart is used where a helper's singleton state must begin again.
 * EventBus tags carry data between the helpers and the screen, and AppLists listens on two of
 * them.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimefen.portal.lty.app.AppHelper;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.db.DBHelper;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.QueryResp;
import com.brimefen.portal.lty.ui.activity.BusinessActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.QueFinanceActivity;
import com.brimefen.portal.lty.ui.activity.SecurityQueryActivity;
import com.brimefen.portal.lty.ui.activity.WeatherActivity;
import com.brimefen.portal.lty.ui.dialog.ShareDialog;
import com.brimefen.portal.lty.util.ShareUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.NoPreViewPager;
import com.zenronix.jsplugin.ui.NavigationWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen and its home tab and the caches the home rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Checking the message tab while signed out leaves page 0 and tab_one selected, and starts
     * LoginActivity for a result with REQUEST_CODE_MSG_LOGIN and the login-success flag.
     */
    @Test
    public void messageTabAsksForLoginAndBackLeadsHomeThenOut() throws Exception {
        Activity main = openMain();
        NoPreViewPager pager = main.findViewById(R.id.viewpager);
        RadioGroup tabs = main.findViewById(R.id.rb_bottom);
        TextView title = main.findViewById(R.id.tv_title);
        tabs.check(R.id.tab_two);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.tab_one, tabs.getCheckedRadioButtonId());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_MSG_LOGIN, login.requestCode);
        assertTrue(login.intent.getBooleanExtra(BaseActivity.KEY_REQUEST_CODE_LOGIN_SUCCESS, false));

        Screens.signIn(main);
        // The user is signed in before RESULT_OK is delivered, and after that result the pager
        // moves to the message page.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("消息", title.getText().toString());
        tabs.check(R.id.tab_four);
        assertEquals(3, pager.getCurrentItem());
        // Posting true under tag_to_publish switches the pager from page 3 to page 2.
        EventBus.getDefault().post(true, "tag_to_publish");
        assertEquals(2, pager.getCurrentItem());

        // From another page, back first returns to page 0; on the home page the next back only
        // shows the exit toast, and the one after that finishes the activity and kills the
        // process.
        back(main);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("选择区域", title.getText().toString());
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Choosing an area through the title panel updates the user's stored area and fetches adverts
     * for it.
     */
    @Test
    public void titleChoosesTheAreaAndAdvertsFollowIt() throws Exception {
        Activity main = openMain();
        File ads = new File(Constants.AD_QRY_FILE_PATH, "adQry_肥西县.json");
        // The area's advert cache is deleted so that waiting for it later shows the choice itself
        // fetched adverts for the new area.
        ads.delete();
        main.findViewById(R.id.ll_title).performClick();
        View panel = main.findViewById(R.id.asv);
        assertEquals(View.VISIBLE, panel.getVisibility());
        final ListView list = (ListView) Screens.find(panel, ListView.class::isInstance);
        for (final String name : new String[]{"安徽省", "合肥市", "肥西县"}) {
            // Each level of the list loads only after the previous pick, so every name is awaited
            // before it is clicked; indexOf returns -1 until it appears.
            Screens.waitFor(() -> indexOf(list, name) >= 0);
            list.performItemClick(null, indexOf(list, name), 0);
        }
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("肥西县", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        UserInfoUtil user = UserInfoUtil.getInstance();
        // The choice is stored on the user as province, city, area name and area code together.
        assertEquals(Arrays.asList("安徽省", "合肥市", "肥西县", "340123"),
                Arrays.asList(user.getProvince(), user.getCity(), user.getAreaName(), user.getAreaCode()));
        Screens.waitFor(ads::exists);

        // Shown again, the panel names the area and lists it first among the recent ones; back closes only the panel.
        main.findViewById(R.id.ll_title).performClick();
        List<String> texts = Screens.texts(main);
        assertTrue(texts.contains("当前区域：肥西县"));
        assertEquals("肥西县", texts.get(texts.indexOf("最近选择") + 1));
        back(main);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());
        user.reLoginToRelease();
    }

    @Test
    public void locationOffersTheLocatedArea() throws Exception {
        Activity main = openMain();
        // A located position is fed in, and the test waits for a dialog whose shown text names the
        // located address.
        Screens.locate(31.98, 117.26, "安徽省", "合肥市", "长丰县", "安徽省合肥市长丰县");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "定位到:安徽省合肥市长丰县") != null);
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With no area chosen yet the offer cannot be declined.
        assertNull(shown(offer, "取消"));
        // Confirming adopts the located county as the user's area and as the title, and stores the
        // longitude 117.26 as the string "117.26".
        shown(offer, "确定").performClick();
        UserInfoUtil user = UserInfoUtil.getInstance();
        assertEquals("长丰县", user.getAreaName());
        assertEquals("长丰县", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("117.26", user.getUserRealTimeLocationMap().get("longitude"));
        user.reLoginToRelease();
    }

    /**
     * The carousel is checked from a cold advert cache through to the page its link opens.
     */
    @Test
    public void advertCarouselShowsTheImagesAndOpensTheAdvertPage() throws Exception {
        final File cache = new File(Constants.AD_QRY_FILE_PATH, "adQry_全国.json");
        cache.delete();
        Activity main = openMain();
        // The carousel's pager is the first child of view_for_images; the wait needs two pages,
        // two laid-out children and the rewritten nationwide cache.
        final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.view_for_images)).getChildAt(0);
        Screens.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2 && cache.exists());
        // The images come from BASE_DOWN_URL in place of the loading picture.
        Screens.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView iv = pager.getChildAt(i).findViewById(R.id.pager_img);
                // A page that still shows the img_adv_loading drawable makes the wait retry.
                if (shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.img_adv_loading) return false;
            }
            return true;
        });
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page is clicked in turn; getNextStartedActivity returns null for a page that
            // started nothing, so only real starts are collected.
            pager.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) opened.add(next);
        }
        // The advert without a web address opens nothing.
        assertEquals(1, opened.size());
        assertEquals(QueFinanceActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(Constants.HOW_TO_TRADE_URL, opened.get(0).getStringExtra("key_url"));
        // Opening the collected intent shows that the page's WebView loads the URL it was given.
        Activity page = Screens.open(opened.get(0));
        assertEquals(Constants.HOW_TO_TRADE_URL, shadowOf((WebView) Screens.find(page.getWindow().getDecorView(), WebView.class::isInstance)).getLastLoadedUrl());
    }

    /**
     * Tiles are built from a fresh AppHelper, so the test waits until the fifth tile is visible
     * and its icon is no longer ic_launcher.
     */
    @Test
    public void appTilesLeadToTheirScreens() throws Exception {
        Screens.restart(AppHelper.class);
        Activity main = openMain();
        Screens.waitFor(() -> main.findViewById(R.id.ll_app5).getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("粮食交易", "农业气象", "农技服务", "农账本", "防伪查询")));
        Screens.waitFor(() -> shadowOf(((ImageView) main.findViewById(R.id.iv_app5)).getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
        assertEquals(BusinessActivity.class.getName(), tap(main, R.id.ll_app1).getComponent().getClassName());
        assertEquals(WeatherActivity.class.getName(), tap(main, R.id.ll_app2).getComponent().getClassName());

        // 农技服务 asks a logged-out user to log in, then opens its page with the ticket.
        main.findViewById(R.id.ll_app3).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_TO_NJFW, login.requestCode);
        // Besides the for-result record, the plainly started intent is also checked to name the
        // same login component.
        assertEquals(login.intent.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
        Screens.signIn(main);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        // Once the login result arrives, the tile opens NavigationWebActivity with a URL that
        // starts with NJFW and ends with the user's ticket.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationWebActivity.class.getName(), web.getComponent().getClassName());
        UserInfoUtil user = UserInfoUtil.getInstance();
        assertTrue(web.getStringExtra("url").startsWith(Constants.NJFW));
        assertTrue(web.getStringExtra("url").endsWith("&ticket=" + user.getTicket()));
        // The account-book tile builds its URL as NZB + "&userid=" + user id + "&ticket=" +
        // ticket.
        assertEquals(Constants.NZB + "&userid=" + user.getUserId() + "&ticket=" + user.getTicket(),
                tap(main, R.id.ll_app4).getStringExtra("url"));
        Intent security = tap(main, R.id.ll_app5);
        assertEquals(SecurityQueryActivity.class.getName(), security.getComponent().getClassName());
        assertEquals("防伪查询", security.getStringExtra("name"));

        // Start pages the app does not know.
        EventBus.getDefault().post(Arrays.asList(app("空项", ""), app("贷款服务", "FARM_LOAN")), "tag_get_apps_from_net");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_app3).getVisibility());
        assertNull(tap(main, R.id.ll_app1));
        assertEquals("启动项为空", ShadowToast.getTextOfLatestToast());
        assertNull(tap(main, R.id.ll_app2));
        assertEquals("错误的启动项", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The market board is checked from a cold home config cache.
     */
    @Test
    public void marketBoardShowsTodaysTradeOfEachCrop() throws Exception {
        final File cache = new File(Constants.HOME_CONFIG_FILE_PATH, "homeConfig.json");
        // The home config cache is deleted so that the wait also proves it was fetched and written
        // again.
        cache.delete();
        Activity main = openMain();
        final NoPreViewPager board = main.findViewById(R.id.chart_viewpager);
        Screens.waitFor(() -> board.getAdapter() != null && board.getChildCount() > 0 && cache.exists());
        assertEquals(3, board.getAdapter().getCount());
        assertEquals(Arrays.asList("水稻", "玉米", "小麦"), Arrays.asList(board.getAdapter().getPageTitle(0),
                board.getAdapter().getPageTitle(1), board.getAdapter().getPageTitle(2)));
        String shown = ((TextView) board.getChildAt(0).findViewById(R.id.tv)).getText().toString();
        // The first page's text must match the daily summary pattern: an integer order count, then
        // the high and low prices per jin.
        assertTrue(shown, shown.matches("今日成交:\\d+单  最高:[\\d.]+元/斤  最低:[\\d.]+元/斤"));
    }

    @Test
    public void shareOffersTheDownloadPage() throws Exception {
        Activity main = openMain();
        // Tapping iv_right shows a ShareDialog. Choosing the labelled target closes it and starts
        // a chooser that wraps a send intent with a fixed subject, whose text ends with SHARE_URL.
        main.findViewById(R.id.iv_right).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        shown(share.getWindow().getDecorView(), "微信").performClick();
        assertFalse(share.isShowing());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("粮田易", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(ShareUtil.SHARE_URL));
    }

    @Test
    public void lostConnectionIsTold() throws Exception {
        final BaseActivity<?> main = (BaseActivity<?>) openMain();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // The active NetworkInfo is kept so it can be restored. With it removed, a
        // CONNECTIVITY_ACTION broadcast brings the failure toast and isConnected turns false;
        // restoring it and broadcasting again turns isConnected back to true.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(() -> "网络连接失败，请连接网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isConnected());
        shadowOf(cm).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(main::isConnected);
    }

    /**
     * The first init fetches over the network and, once got is set, config.data exists in the
     * files dir.
     */
    @Test
    public void businessParametersAreFetchedThenServedFromTheCache() throws Exception {
        Screens.startServer();
        Screens.restart(ConfigHelper.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ConfigResp[] got = new ConfigResp[1];
        ConfigHelper.OnConfigResultListener listener = new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                got[0] = configResp;
            }

            @Override
            public void onError(String msg) {
                fail(msg);
            }
        };
        ConfigHelper.getInstance().init(activity, listener);
        Screens.waitFor(() -> got[0] != null);
        File cache = new File(activity.getFilesDir(), "config.data");
        assertTrue(cache.exists());
        // Specs are looked up per category, so the first category 水稻 gives 籼稻 and 粳稻.
        List<ConfigResp.CodeItem> crops = ConfigHelper.getCategory(got[0]);
        assertEquals(Arrays.asList("水稻", "玉米", "小麦"), texts(crops));
        assertEquals(Arrays.asList("籼稻", "粳稻"), texts(ConfigHelper.getSpecByCategory(got[0], crops.get(0))));
        List<ConfigResp.ParamData> filters = ConfigHelper.getSX4Buy(got[0]);
        // Buy filter 0 holds the quantity ranges and filter 4 the sort choices, each with its item
        // texts in order.
        assertEquals(Arrays.asList("全部", "5000斤以下", "5000-20000斤", "20000斤以上"), texts(filters.get(0).getDic_code_item_list()));
        assertEquals(Arrays.asList("按时间", "按距离", "全部"), texts(filters.get(4).getDic_code_item_list()));
        got[0] = null;
        // Once loaded, a second init on the same instance answers synchronously, since got is
        // checked without any wait.
        ConfigHelper.getInstance().init(activity, listener);
        assertNotNull(got[0]);

        // A new process reads the cache and asks only whether anything changed since it was written.
        long written = cache.lastModified();
        Screens.restart(ConfigHelper.class);
        got[0] = null;
        ConfigHelper.getInstance().init(activity, listener);
        Screens.waitFor(() -> got[0] != null);
        assertEquals(Arrays.asList("水稻", "玉米", "小麦"), texts(ConfigHelper.getCategory(got[0])));
        // An unchanged lastModified shows that the cache file was read but not rewritten after the
        // restart.
        assertEquals(written, cache.lastModified());
    }

    /**
     * findAppsInDB posts the stored list under one tag and the server list under another; on the
     * first run the stored list is empty.
     */
    @Test
    public void appListComesFromTheDatabaseThenTheServer() throws Exception {
        Screens.startServer();
        Screens.restart(AppHelper.class);
        AppLists lists = new AppLists();
        // The listener is unregistered in finally so that later posts in other tests do not reach
        // this instance.
        EventBus.getDefault().register(lists);
        try {
            AppHelper.getInstance().findAppsInDB();
            Screens.waitFor(() -> lists.fromNet != null);
            assertTrue(lists.fromDb.isEmpty());
            List<String> names = new ArrayList<>();
            for (QueryResp.App a : lists.fromNet) names.add(a.getName());
            assertEquals(Arrays.asList("粮食交易", "农业气象", "农技服务", "农账本", "防伪查询"), names);
            // The server list is saved to the database asynchronously, so the test waits for all
            // five rows before calling again.
            Screens.waitFor(() -> DBHelper.getInstance().getKJdb().findAll(QueryResp.App.class).size() == 5);

            lists.fromDb = lists.fromNet = null;
            AppHelper.getInstance().findAppsInDB();
            Screens.waitFor(() -> lists.fromDb != null && lists.fromNet != null);
            List<String> saved = new ArrayList<>();
            for (QueryResp.App a : lists.fromDb) saved.add(a.getName() + ":" + a.getStart_page());
            assertEquals(Arrays.asList("粮食交易:CROP_TRADE", "农业气象:CROP_WEATHER", "农技服务:AQR_SERVICE",
                    "农账本:AQR_ACCOUNT", "防伪查询:SECURITY_CHECK"), saved);
        } finally {
            EventBus.getDefault().unregister(lists);
        }
    }

    /**
     * Collects the lists AppHelper posts under its two EventBus tags; each field stays null until
     * its tag is posted, which is what the waits test, and the test resets both to null to wait
     * again.
     */
    static class AppLists {
        List<QueryResp.App> fromDb, fromNet;

        @Subscriber(tag = "tag_get_apps_from_db")
        private void fromDb(List<QueryResp.App> apps) {
            fromDb = apps;
        }

        @Subscriber(tag = "tag_get_apps_from_net")
        private void fromNet(List<QueryResp.App> apps) {
            fromNet = apps;
        }
    }

    /**
     * Starts the server and releases the current login before building MainActivity, so each
     * caller begins signed out.
     */
    private static Activity openMain() {
        Screens.startServer();
        UserInfoUtil.getInstance().reLoginToRelease();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void back(Activity activity) {
        // Sends only the key-down event straight to onKeyDown, which is where these screens handle
        // back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the view and returns the screen it started, if any. */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds an app entry with only a name and a start page, which is enough to test how the tiles
     * react to start pages.
     */
    private static QueryResp.App app(String name, String startPage) {
        QueryResp.App app = new QueryResp.App();
        app.setName(name);
        app.setStart_page(startPage);
        return app;
    }

    private static List<String> texts(List<ConfigResp.CodeItem> items) {
        List<String> out = new ArrayList<>();
        for (ConfigResp.CodeItem item : items) out.add(item.getItem_texts());
        return out;
    }

    /**
     * Compares adapter items to the text with equals, so the items must be strings; it returns -1
     * when the text is absent, which keeps the callers' waits polling.
     */
    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** The first view in this tree that is shown with exactly this text. */
    private static View shown(View v, String text) {
        // Hidden views are skipped because of isShown, so a button that exists but is not shown
        // counts as absent, as the located-area offer relies on.
        return Screens.find(v, x -> x instanceof TextView && x.isShown() && text.equals(((TextView) x).getText().toString()));
    }
}
