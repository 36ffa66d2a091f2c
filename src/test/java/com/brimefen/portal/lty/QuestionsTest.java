/*
 * Robolectric tests that drive the agronomy question screens against the test server: asking with
 * a photo, editing, a voice question to an expert, viewing and deleting one's own questions,
 * followed questions, and the farm-service and account-book links. The helpers build on one
 * another: signedIn starts the server and signs in on the main screen, located also sets a
 * location fix, question posts straight through HttpApi and returns the new id, and myQuestions
 * opens the "My publish" Q&A page. Sign-in and location state are kept in UserInfoUtil, which the
 * @After step clears. The server has to be started before any screen is built.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.ui.activity.AgricultureAskQuestionActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyPublishActivity;
import com.brimefen.portal.lty.ui.activity.PublishSucceedActivity;
import com.brimefen.portal.lty.ui.activity.RecordSuccessActivity;
import com.brimefen.portal.lty.ui.fragment.Mypublish_AgricuturalFragment;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.zenronix.jsplugin.ui.NavigationWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Agronomy Q&A. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /** Forgets this test's area and location fix (the session store outlives the test). */
    @After
    public void forget() {
        Screens.forget();
    }

    /** The ask screen as the publish tab opens it, with the picked place. */
    private static Activity ask(Activity from) {
        // The place extras are put as strings. setup() takes the screen through create, start and
        // resume, so its views can be clicked at once.
        return Robolectric.buildActivity(AgricultureAskQuestionActivity.class, new Intent(from, AgricultureAskQuestionActivity.class)
                .putExtra("longitude", "117.2").putExtra("latitude", "31.8").putExtra("address", "安徽省合肥市蜀山区")).setup().get();
    }

    /** Signs in on the main screen and lets it locate the device. */
    private static Activity located() throws Exception {
        Activity main = signedIn();
        // Latitude comes before longitude here: farmServiceAndAccountBook expects this same fix as
        // "longitude=117.27&latitude=31.86" in its URL.
        Screens.locate(31.86, 117.27, "安徽省", "合肥市", "蜀山区", "安徽省合肥市蜀山区长江西路");
        // The fix reaches UserInfoUtil only after a delay, and the callers read it right after
        // this returns, so the helper waits for it.
        Screens.waitFor(() -> UserInfoUtil.getInstance().getUserRealTimeLocationMap() != null);
        return main;
    }

    /** Signs in on the main screen before any location fix. */
    private static Activity signedIn() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.signIn(main);
        return main;
    }

    /** Posts a question as the ask screen does; returns its id. */
    private static String question(Activity a, String title) throws Exception {
        // A one-slot array lets the callback made by Screens.answer hand the response body out of
        // the lambda; the poll below ends once slot 0 is filled.
        String[] body = new String[1];
        // The arguments are ticket, title, a fixed description, category code, "1", the variety
        // "水稻", an empty value, longitude, latitude and address. editMyQuestion later checks the
        // description and variety it reads back against these values.
        HttpApi.commitQuestion(a, UserInfoUtil.getInstance().getTicket(), title, "请专家指导", "CROPS_CLASS", "1", "水稻", "",
                "117.2", "31.8", "安徽省合肥市", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
        // The id is read from data.question_id in the reply; if that key is absent, getJSONObject
        // or getString throws and the test fails.
        return new JSONObject(body[0]).getJSONObject("data").getString("question_id");
    }

    /** "My publish" (Me tab) on its Q&A page; waits for the rows. */
    private static ListView myQuestions(Activity main, int rows) throws Exception {
        FragmentActivity pub = (FragmentActivity) Screens.open(new Intent(main, MyPublishActivity.class));
        pub.findViewById(R.id.mypublish_agric).performClick();
        // The Q&A fragment is attached and inflated after the tab click, so the poll waits until
        // its view exists; otherwise getView() below would return null.
        Screens.waitFor(() -> {
            for (Fragment f : pub.getSupportFragmentManager().getFragments()) if (f instanceof Mypublish_AgricuturalFragment) return f.getView() != null;
            return false;
        });
        ListView lv = null;
        for (Fragment f : pub.getSupportFragmentManager().getFragments()) {
            if (f instanceof Mypublish_AgricuturalFragment) lv = f.getView().findViewById(R.id.mp_lv);
        }
        // The loop reassigns lv, so the lambda needs this final copy.
        final ListView list = lv;
        // The wait is for an exact count, so a caller can pass 0 to check that a deleted question
        // is gone.
        Screens.waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Joins the text of every TextView in the tree, depth first, with nothing between them: a
     * group with children "a" and "b" gives "ab". Views that are neither TextView nor ViewGroup
     * add "".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void askQuestionWithPhoto() throws Exception {
        // Each tap on publish with a field left empty shows a toast. The order checked here is
        // category, then title, then description.
        Activity main = signedIn();
        Activity ask = ask(main);
        ask.findViewById(R.id.btn_agricultureAskQuestion_publish).performClick();
        Screens.waitFor(() -> "请选择您的作物品类".equals(ShadowToast.getTextOfLatestToast()));

        ask.findViewById(R.id.ll_agricultureAskQuestion_pinZhong).performClick();
        // The category sheet is a DialogFragment, found through Screens.fragment under "品类". Its
        // cells sit in the dialog window, not in the activity.
        View sheet = ((DialogFragment) Screens.fragment(ask, "品类")).getDialog().getWindow().getDecorView();
        Screens.cell(sheet.findViewById(R.id.gv_category), 0).performClick();
        // Cell 0 of the category grid and then cell 1 of the variety grid put "籼稻" in the variety
        // field.
        Screens.cell(sheet.findViewById(R.id.gv_spec), 1).performClick();
        assertEquals("籼稻", ((TextView) ask.findViewById(R.id.et_argiculture_ask_question_pinzhong)).getText().toString());
        ask.findViewById(R.id.btn_agricultureAskQuestion_publish).performClick();
        Screens.waitFor(() -> "请输入问题标题".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) ask.findViewById(R.id.et_agricultureAskQuestion_title)).setText("稻瘟病怎么防治");
        ask.findViewById(R.id.btn_agricultureAskQuestion_publish).performClick();
        Screens.waitFor(() -> "请输入问题描述".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) ask.findViewById(R.id.et_agricultureAskQuestion_content)).setText("叶片出现褐色病斑");

        ask.findViewById(R.id.ll_camera).performClick();
        Screens.pick(ask, "list", 0);
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes a 40×30 JPEG at
        // that path, so a file is present when the result arrives.
        Intent camera = shadowOf(ask).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the photo exists only as the file written above.
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
        ask.findViewById(R.id.btn_agricultureAskQuestion_publish).performClick();
        Activity done = Screens.follow(ask);
        assertTrue(done instanceof PublishSucceedActivity);
        assertEquals("AgricultureAskQuestionActivity", done.getIntent().getStringExtra("key_from"));
        assertTrue(Screens.texts(done).toString().contains("您的发布已经提交成功！"));
    }

    @Test
    public void editMyQuestion() throws Exception {
        Activity main = located();
        question(main, "玉米叶子发黄");
        ListView list = myQuestions(main, 1);
        // getView with a null convertView builds a new row view. Its edit button opens a choice
        // list, where entry 0 edits and entry 1 deletes (see manageMyQuestions).
        list.getAdapter().getView(0, null, list).findViewById(R.id.agric_edit).performClick();
        Screens.pick((Activity) list.getContext(), "list", 0);
        Activity edit = Screens.follow((Activity) list.getContext());
        EditText title = edit.findViewById(R.id.et_agricultureAskQuestion_title);
        // The edit screen fills its fields after loading the question, so the test waits for the
        // title before checking the other fields.
        Screens.waitFor(() -> title.getText().toString().equals("玉米叶子发黄"));
        assertEquals("水稻", ((TextView) edit.findViewById(R.id.et_argiculture_ask_question_pinzhong)).getText().toString());
        assertEquals("请专家指导", ((EditText) edit.findViewById(R.id.et_agricultureAskQuestion_content)).getText().toString());
        title.setText("玉米叶子发黄怎么办");
        edit.findViewById(R.id.btn_agricultureAskQuestion_publish).performClick();
        assertTrue(Screens.follow(edit) instanceof PublishSucceedActivity);
        // The list still holds one row after the save, with the new title.
        ListView again = myQuestions(main, 1);
        assertEquals("玉米叶子发黄怎么办", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.agric_content)).getText().toString());
    }

    @Test
    public void voiceQuestionToExpert() throws Exception {
        Activity main = signedIn();
        Activity ask = ask(main);
        View hold = ask.findViewById(R.id.ll_agricultureAskQuestion_tiWen);
        // obtain takes downTime, eventTime, action, x, y and metaState. A press at (5,5) opens the
        // recording dialog, and the same dialog object is checked again in the steps below.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog recording = ShadowDialog.getLatestDialog();
        // Releasing straight after the press gives the "too short" text.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(text(recording.getWindow().getDecorView()).contains("录音时间过短"));
        Screens.waitFor(() -> !recording.isShowing());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long down = System.currentTimeMillis();
        // The hold runs for more than 1500 ms of real time before the finger moves.
        Screens.waitFor(() -> recording.isShowing() && System.currentTimeMillis() - down > 1500);
        // Moving to y = -500, far above the view, changes the hint to "release to cancel".
        // Releasing there closes the dialog.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, -500, 0));
        assertTrue(text(recording.getWindow().getDecorView()).contains("松开手指，取消发送"));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, -500, 0));
        assertFalse(recording.isShowing());

        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long start = System.currentTimeMillis();
        Screens.waitFor(() -> recording.isShowing() && System.currentTimeMillis() - start > 1500);
        // Releasing at the press point after a hold of more than 1500 ms sends the recording. The
        // next screen receives expert id 9001.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity done = Screens.follow(ask);
        assertTrue(done instanceof RecordSuccessActivity);
        assertEquals("9001", done.getIntent().getStringExtra("key_expert_id"));
        done.findViewById(R.id.tv_recordSuccess_toMessagePage).performClick();
        // The "to message page" link starts ChatActivity with the expert's id and the name "专家".
        Intent chat = shadowOf(done).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9001", chat.getStringExtra("key_chat_userid"));
        assertEquals("专家", chat.getStringExtra("key_chat_username"));
    }

    @Test
    public void manageMyQuestions() throws Exception {
        Activity main = signedIn();
        String id = question(main, "小麦倒伏怎么办");
        ListView list = myQuestions(main, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小麦倒伏怎么办", ((TextView) row.findViewById(R.id.agric_content)).getText().toString());
        assertEquals("显示中", ((TextView) row.findViewById(R.id.agric_state)).getText().toString());
        Activity pub = (Activity) list.getContext();
        // A row tap opens the question page. Its URL carries the id and myself=1 and ends with the
        // current ticket.
        list.performItemClick(row, 0, 0);
        Intent web = shadowOf(pub).getNextStartedActivity();
        assertEquals(NavigationWebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The URL is passed as the message, so a failing check prints it.
        assertTrue(url, url.contains("question_id=" + id) && url.contains("myself=1") && url.endsWith("&ticket=" + UserInfoUtil.getInstance().getTicket()));

        row.findViewById(R.id.agric_edit).performClick();
        // Entry 1 of the choice list deletes the question. The same adapter drops to zero rows,
        // and reopening the page confirms the server agrees.
        Screens.pick(pub, "list", 1);
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        myQuestions(main, 0);
    }

    @Test
    public void followedQuestions() throws Exception {
        Activity main = signedIn();
        String id = question(main, "水稻烂秧怎么处理");
        // signIn runs a second time, and the follow below is posted with the ticket current after
        // it.
        Screens.signIn(main);
        // What another user's tap on "关注问题" on the question page posts.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.H5_URL + "/njfw/detail").openConnection();
        // setDoOutput makes HttpURLConnection send a POST. The form body names the question,
        // follow=1 and the ticket.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("question_id=" + id + "&follow=1&ticket=" + UserInfoUtil.getInstance().getTicket()).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        main.findViewById(R.id.tab_four).performClick();
        // The "农技问答" page tab appears only after the Me tab loads, so the test waits before
        // looking it up by text.
        Screens.waitFor(() -> Screens.withText(main.findViewById(R.id.pt), "农技问答") != null);
        Screens.withText(main.findViewById(R.id.pt), "农技问答").performClick();
        ListView list = main.findViewById(R.id.lv_question);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("水稻烂秧怎么处理", ((TextView) row.findViewById(R.id.tv2)).getText().toString());
        // The summary line shows the variety, the number of views and the number of answers,
        // joined with " | ".
        assertEquals("水稻 | 1次浏览 | 0次回答", ((TextView) row.findViewById(R.id.tv3)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").contains("question_id=" + id));

        // Tapping the attention button on the row unfollows the question, which empties the list.
        row.findViewById(R.id.tv_attention).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void farmServiceAndAccountBook() throws Exception {
        Screens.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No one is signed in here. The service entry is waited for before it is tapped, and
        // tapping it starts LoginActivity.
        Screens.waitFor(() -> main.findViewById(R.id.ll_app3).getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(main).contains("农技服务"));
        main.findViewById(R.id.ll_app3).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Screens.signIn(main);
        Screens.locate(31.86, 117.27, "安徽省", "合肥市", "蜀山区", "安徽省合肥市蜀山区长江西路");
        Screens.waitFor(() -> UserInfoUtil.getInstance().getUserRealTimeLocationMap() != null);
        // Sign-in and the location fix are in place before the login result reaches the main
        // screen, so the page it then opens can build its URL from both.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        Activity web = Screens.follow(main);
        String ticket = UserInfoUtil.getInstance().getTicket();
        // The URL is NJFW with the fix's longitude and latitude, the user id and the ticket added
        // in that order.
        assertEquals(Constants.NJFW + "&longitude=117.27&latitude=31.86&userid=" + UserInfoUtil.getInstance().getUserId() + "&ticket=" + ticket,
                shadowOf((android.webkit.WebView) web.findViewById(com.zenronix.jsplugin.R.id.wv_web_webView)).getLastLoadedUrl());

        main.findViewById(R.id.ll_app4).performClick();
        // The account book URL carries only the user id and the ticket. It has no location.
        assertEquals(Constants.NZB + "&userid=" + UserInfoUtil.getInstance().getUserId() + "&ticket=" + ticket,
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }
}
