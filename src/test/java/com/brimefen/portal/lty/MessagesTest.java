/*
 * Robolectric tests of the messages tab, the chat screen and push handling. Each test calls
 * Screens.startServer, builds MainActivity or the screen under test and signs in through Screens.
 * It then seeds notices, chats or listings through StandInServer and HttpApi, drives the views,
 * and asserts on toasts, list rows and the intents the screens start. Server answers are collected
 * into a one-element body array and awaited with Screens.waitFor before anything that depends on
 * them is checked. Started activities are read off the Robolectric shadow queue, so each helper
 * call that reads an intent also consumes it.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.manager.AudioManager;
import com.brimefen.portal.lty.manager.MediaManager;
import com.brimefen.portal.lty.resp.ChatResp;
import com.brimefen.portal.lty.resp.MsgSortResp;
import com.brimefen.portal.lty.server.StandInServer;
import com.brimefen.portal.lty.service.HandlerMsgService;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AuthMainActivity;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.IndentDetailActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MsgInfoActivity;
import com.brimefen.portal.lty.ui.activity.MsgListActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.ui.activity.WeatherActivity;
import com.brimefen.portal.lty.ui.fragment.MsgFragment;
import com.brimefen.portal.lty.util.PushUtils;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Messages, chat and push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** The tab lists notice categories and chats; each notice type opens its screen, a read one drops the unread count. */
    @Test
    public void messagesTabOpensNoticesAndChats() throws Exception {
        Screens.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String phone = Screens.signIn(main);
        // Seven notices are seeded for the signed-in phone. Three are trade notices (order 501,
        // buy 502, sale 503), one is a certification notice (OPEN_AUT), and three are system
        // notices (NONE, APP_RUN, QX_MSG). The category counts asserted later rest on this split.
        StandInServer.notice(phone, "OPEN_ORDER_SALE", "501", "新订单", "有人下单");
        StandInServer.notice(phone, "OPEN_BUY_CROPS", "502", "求购", "有新求购");
        StandInServer.notice(phone, "OPEN_SALE_CROPS", "503", "供应", "有新供应");
        StandInServer.notice(phone, "OPEN_AUT", "0", "认证", "认证已通过");
        StandInServer.notice(phone, "NONE", "", "欢迎", "欢迎使用粮田易");
        StandInServer.notice(phone, "APP_RUN", "", "新功能", "即将上线");
        StandInServer.notice(phone, "QX_MSG", "", "天气", "明日有雨");
        final String[] body = new String[1];
        // This seeds one chat with user 9001, which becomes the tab's fourth row with an unread
        // count of 1. The callback fills body, so the next wait holds until the server has
        // answered.
        HttpApi.sendChat("9001", "t", "M501", "LDB", "你好", UserInfoUtil.getInstance().getUserId(), "1", "", "00", "", "", "", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);

        // The cached list file is deleted before the tab opens, so the later read of the file
        // proves the tab wrote it again from the fresh server answer.
        File cache = new File(Constants.MSG_LIST_FILE_PATH, "msgList.json");
        cache.delete();
        ((RadioGroup) main.findViewById(R.id.rb_bottom)).check(R.id.tab_two);
        final ListView tab = list(main, MsgFragment.class);
        // There are four rows: the three notice categories at positions 0 to 2 and the single chat
        // at position 3.
        Screens.waitFor(() -> tab.getCount() == 4);
        assertTrue(FileUtils.readFile(cache.getPath()).contains("农技专家"));
        // sys and chat are the same objects the adapter holds, so later waits on their counts
        // observe updates the screens make in place.
        final MsgSortResp sys = (MsgSortResp) tab.getItemAtPosition(2), chat = (MsgSortResp) tab.getItemAtPosition(3);
        assertEquals("系统消息", sys.getMsg_name());
        assertEquals("3", sys.getMsg_count());
        assertEquals("农技专家", chat.getChat_user_name());
        assertEquals("1", chat.getMsg_count());

        // The system category at position 2 lists its three notices as weather (QX_MSG) at 0,
        // APP_RUN at 1 and the welcome notice (NONE) at 2, which is the reverse of the seeding
        // order.
        ListView lv = notices(main, tab, 2, 3);
        // The APP_RUN notice starts no screen; it only shows the is_building toast, so opens
        // returns null.
        assertEquals(null, opens(lv, 1));
        assertEquals(main.getString(R.string.is_building), ShadowToast.getTextOfLatestToast());
        assertEquals(WeatherActivity.class.getName(), opens(lv, 0).getComponent().getClassName());
        Activity info = Screens.open(opens(lv, 2));
        assertTrue(info instanceof MsgInfoActivity);
        assertTrue(Screens.texts(info).contains("　　欢迎使用粮田易"));
        // After the three taps the system count falls from 3 to 1, so two of the three notices now
        // count as read.
        Screens.waitFor(() -> "1".equals(sys.getMsg_count()));

        // The trade category at position 0 holds three notices: the sale notice at 0, the buy
        // notice at 1 (info_id 502) and the order notice at 2. The order notice carries its order
        // id and message type to IndentDetailActivity.
        lv = notices(main, tab, 0, 3);
        assertEquals(SaleInfoActivity.class.getName(), opens(lv, 0).getComponent().getClassName());
        assertEquals("502", opens(lv, 1).getStringExtra("info_id"));
        Intent order = opens(lv, 2);
        assertEquals(IndentDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("501", order.getStringExtra("order_id"));
        assertEquals("OPEN_ORDER_SALE", order.getStringExtra("key_msg_type"));
        // The certification category at position 1 holds only the OPEN_AUT notice, which opens
        // AuthMainActivity.
        assertEquals(AuthMainActivity.class.getName(), opens(notices(main, tab, 1, 1), 0).getComponent().getClassName());

        // Tapping the chat row starts ChatActivity for user 9001 and resets the row's unread count
        // from 1 to 0 on the shared object.
        Screens.tap(tab, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9001", open.getStringExtra(MsgFragment.KEY_CHAT_USERID));
        assertEquals("0", chat.getMsg_count());
    }

    /** Chat with a user: empty text refused, a quick phrase sent, a held voice recorded, uploaded, sent and played. */
    @Test
    public void chatSendsTextPhraseAndVoice() throws Exception {
        Screens.startServer();
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.signIn(start);
        Intent intent = new Intent(start, ChatActivity.class).putExtra("key_chat_userid", "9001").putExtra("key_chat_username", "农技专家");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The wait holds until the partner's header has loaded. The visible auth badge is what
        // tells this certified partner apart from the uncertified publisher in the listing test.
        Screens.waitFor(() -> "暂无动态".equals(((TextView) chat.findViewById(R.id.tv_dynamic_state)).getText().toString()));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_auth_state).getVisibility());
        final ListView lv = chat.findViewById(R.id.lv_chat_content);

        // With an empty input, sending is refused by a toast and no row is added; the later count
        // of 1 confirms nothing was added here.
        chat.findViewById(R.id.btn_send_msg).performClick();
        assertEquals("发送内容不能为空～～", ShadowToast.getTextOfLatestToast());
        // The add-tip button opens a popup whose list holds quick phrases; tapping the first one
        // copies it into the input.
        chat.findViewById(R.id.iv_add_tip).performClick();
        ListView phrases = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_fast_reply);
        Screens.tap(phrases, 0);
        assertEquals("您好，在吗？", ((TextView) chat.findViewById(R.id.et_chat_content)).getText().toString());
        // Sending the phrase adds it as the list's first row and clears the input.
        chat.findViewById(R.id.btn_send_msg).performClick();
        Screens.waitFor(() -> lv.getCount() == 1);
        assertEquals("", ((TextView) chat.findViewById(R.id.et_chat_content)).getText().toString());

        // Voice mode swaps in the hold-to-talk button, which must be visible before touch events
        // reach it.
        chat.findViewById(R.id.iv_voice_msg).performClick();
        View hold = chat.findViewById(R.id.btn_chat_content);
        assertEquals(View.VISIBLE, hold.getVisibility());
        Thread.sleep(300); // the screen's warm-up recording ends after 0.1 s
        final AudioManager recorder = AudioManager.getInstance(Constants.CACHE_PATH);
        // A press on the button starts a recording. The AudioManager singleton for the cache path
        // reports a current file only once recording has begun, which is why the wait comes before
        // the file is written.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Screens.waitFor(() -> recorder.getCurrentFilePath() != null);
        // what the microphone would have recorded (Robolectric's MediaRecorder writes nothing)
        Files.write(new File(recorder.getCurrentFilePath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        // The button stays pressed for more than 1200 ms of real time before the release ends the
        // recording and sends it.
        final long held = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() - held > 1200);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The voice message arrives as the second row, with message kind 01.
        Screens.waitFor(() -> lv.getCount() == 2);
        ChatResp.ChatInfoContent voice = ((ChatResp.MsgList) lv.getItemAtPosition(1)).getChatInfoContent();
        assertEquals("01", voice.getMsg_kind());
        // Playback uses BASE_DOWN_URL joined with the stored file path. The test registers 1000 ms
        // of media info under exactly that URL, so ShadowMediaPlayer can prepare and play the
        // clip.
        String url = Constants.BASE_DOWN_URL + voice.getMsg_file_path();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The row view is built straight from the adapter and its voice frame clicked;
        // MediaManager.isPlaying then turns true.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.fl_chat_me_voice).performClick();
        Screens.waitFor(MediaManager::isPlaying);
    }

    /** The checks the messages tab and chat rest on: a chat needs its partner and a session; a lapsed session fails the chat list. */
    @Test
    public void chatAndTabNeedPartnerAndSession() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without partner extras, ChatActivity shows a toast and finishes.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)).setup().get();
        assertEquals("用户信息异常，无法查看私信", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
        Intent partner = new Intent(main, ChatActivity.class).putExtra("key_chat_userid", "9001").putExtra("key_chat_username", "农技专家");
        // With a partner but no signed-in user, it fails on the login check instead and finishes.
        chat = Robolectric.buildActivity(ChatActivity.class, partner).setup().get();
        assertEquals(main.getString(R.string.login_info_error), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());

        Screens.signIn(main);
        final String[] body = new String[1];
        // After this ticketValid round trip, the tab's chat-list query fails, which the final wait
        // detects through the latest toast.
        HttpApi.ticketValid(main, UserInfoUtil.getInstance().getTicket(), Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        ((RadioGroup) main.findViewById(R.id.rb_bottom)).check(R.id.tab_two);
        Screens.waitFor(() -> "私信列表查询失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A logged-out visitor taps chat on a buy listing, logs in, and the chat with its publisher opens. */
    @Test
    public void chatFromListingAsksLoginFirst() throws Exception {
        Screens.startServer();
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.signIn(start);
        // The signed-in user publishes a buy listing and so becomes its publisher. The listing id
        // is read from the answer's data.info_id.
        String publisher = UserInfoUtil.getInstance().getUserId();
        final String[] body = new String[1];
        HttpApi.buyPublish(start, UserInfoUtil.getInstance().getTicket(), publisher, "测试用户", "", "安徽省合肥市肥西县", "", "", "",
                "求购水稻", "1", "1.3", "5000", "", "101", "籼稻", "201709", "[]", "[]", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        String infoId = new org.json.JSONObject(body[0]).getJSONObject("data").getString("info_id");
        Screens.startServer(); // logs out

        // The detail screen is opened as a guest, carrying the listing id and the publisher id.
        Intent detail = new Intent(start, BuyInfoActivity.class).putExtra("info_id", infoId).putExtra("user_id", publisher);
        final Activity buy = Robolectric.buildActivity(BuyInfoActivity.class, detail).setup().get();
        Screens.waitFor(() -> Screens.texts(buy).contains("求购水稻"));
        // A guest's chat tap starts LoginActivity for a result instead of the chat.
        buy.findViewById(R.id.btn_chat).performClick();
        Intent login = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The test signs in first, then delivers RESULT_OK. The detail screen then goes on to
        // start ChatActivity, which Screens.follow opens.
        Screens.signIn(buy);
        shadowOf(buy).receiveResult(login, Activity.RESULT_OK, null);
        Activity chat = Screens.follow(buy);
        assertTrue(chat instanceof ChatActivity);
        // the publisher is not certified: no badge
        Screens.waitFor(() -> Screens.texts(chat).contains("暂无动态"));
        assertEquals(View.GONE, chat.findViewById(R.id.iv_auth_state).getVisibility());
        // Both the partner id and the partner name handed to the chat are the publisher's own, the
        // name being the one given when publishing.
        assertEquals(publisher, chat.getIntent().getStringExtra(MsgFragment.KEY_CHAT_USERID));
        assertEquals("测试用户", chat.getIntent().getStringExtra(MsgFragment.KEY_CHAT_USERNAME));
    }

    /** A notice is pushed to the bound channel, fetched by the service and notified; the notification opens it and back leads home; with new-message notices off a push is dropped. */
    @Test
    public void pushIsFetchedNotifiedAndOpened() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String phone = Screens.signIn(main);
        // One NONE notice is queued. The server records exactly one push for the channel id that
        // PushUtils stored at bind time.
        StandInServer.notice(phone, "NONE", "", "通知", "今晚有霜冻");
        String channel = PushUtils.getBindValue("channelId", main);
        List<String> pushes = StandInServer.pushes(channel);
        assertEquals(1, pushes.size());
        // The recorded payload is replayed as the push library's message broadcast, limited to the
        // app's package.
        Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(main.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, pushes.get(0));
        main.sendBroadcast(push);
        // The receiver starts HandlerMsgService, which Robolectric only records. The service is
        // therefore built and started by hand with the recorded intent.
        Screens.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(HandlerMsgService.class, service).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service fetches the notice and posts a single notification with the new-message
        // ticker.
        Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("你有新消息啦", n.tickerText.toString());
        // The notification's content intent is a PendingIntent. Its saved intent opens
        // MsgInfoActivity, showing the notice text prefixed with two ideographic spaces.
        Activity info = Screens.open(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(info instanceof MsgInfoActivity);
        assertTrue(Screens.texts(info).contains("　　今晚有霜冻"));
        // Back on a notice opened this way starts MainActivity and finishes the notice screen.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());

        // With new-message notices turned off, the same broadcast starts no service.
        UIHelper.setNotificationAccept(main, false);
        main.sendBroadcast(push);
        Screens.waitFor(() -> true); // the broadcast is delivered
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedService());
    }

    /**
     * Returns the view with id lv inside the first attached fragment of the given class, or fails
     * the test when none is attached. The fragment must already have its view.
     */
    private static ListView list(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.lv);
        }
        throw new AssertionError("no " + cls);
    }

    /** Taps a notice category and waits for its notices. */
    private static ListView notices(Activity main, ListView tab, int position, final int count) throws Exception {
        Screens.tap(tab, position);
        // The tap must start MsgListActivity itself, since the next started activity is followed
        // and checked for that type.
        Activity notices = Screens.follow(main);
        assertTrue(notices instanceof MsgListActivity);
        final ListView lv = notices.findViewById(R.id.lv);
        Screens.waitFor(() -> lv.getCount() == count);
        return lv;
    }

    /** Taps a notice; the screen it starts, if any. */
    private static Intent opens(ListView lv, int position) {
        Screens.tap(lv, position);
        // Reads the next activity started by the list's host activity, or null when the tap
        // started none. Reading consumes it, so consecutive calls each see only their own tap.
        return shadowOf((Activity) lv.getContext()).getNextStartedActivity();
    }
}
