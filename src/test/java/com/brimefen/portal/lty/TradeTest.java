/*
 * Exercises trading between two accounts that share one host activity. listing signs up a
 * publisher, publishes a buy or sale listing through HttpApi, then signs up a buyer who stays
 * signed in. The helpers post comments and place, confirm and evaluate orders through HttpApi as
 * the current user. Each helper waits for the body that Screens.answer puts in a one-slot array.
 * Tests switch users with Screens.login before opening listing details, order lists, order details
 * and evaluation screens. The fields are set by listing and read by the later steps, so listing
 * must run first in each test.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.delegate.CommentDelegate;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.CommentActivity;
import com.brimefen.portal.lty.ui.activity.CommentDetailActivity;
import com.brimefen.portal.lty.ui.activity.IndentActivity;
import com.brimefen.portal.lty.ui.activity.IndentDetailActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.PullToRefreshView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments on listings, orders and evaluations, between a publisher and a buyer. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    /**
     * Plain Activity used as the context for direct HttpApi calls and for signing users in.
     */
    private Activity host;
    /**
     * Phones come from Screens.signIn, and ids are read from UserInfoUtil right after each
     * sign-in.
     */
    private String publisher, publisherId, buyer, buyerId;

    /** Signs up a publisher who publishes a listing, then a buyer, who stays signed in; returns the info_id. */
    private String listing(boolean buy) throws Exception {
        Screens.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        publisher = Screens.signIn(host);
        publisherId = UserInfoUtil.getInstance().getUserId();
        // publish runs while the publisher is still signed in, because it reads the ticket from
        // UserInfoUtil. The buyer's sign-in afterwards replaces that session.
        String infoId = publish(buy);
        buyer = Screens.signIn(host);
        buyerId = UserInfoUtil.getInstance().getUserId();
        return infoId;
    }

    /** Publishes a listing as the publisher, through the app's own call; returns its info_id. */
    private String publish(boolean buy) throws Exception {
        UserInfoUtil u = UserInfoUtil.getInstance();
        String[] body = new String[1];
        // Buy and sale listings use different calls with different argument lists. In both, the
        // ticket, user id and phone belong to the signed-in publisher.
        if (buy) {
            HttpApi.buyPublish(host, u.getTicket(), publisherId, "测试用户", publisher, "蜀山区", "安徽省合肥市蜀山区", "117.2", "31.8",
                    "求购籼稻", "1", "1.5", "100", "", "101", "籼稻", "202409", "[]", "[]", Screens.answer(body));
        } else {
            HttpApi.sellPublish(host, u.getTicket(), publisherId, "测试用户", publisher, "蜀山区", "安徽省合肥市蜀山区", "117.2", "31.8",
                    "供应籼稻", "1", "101", "籼稻", "1.5", "100", "100", "10", "202409", "14", "70", "[]", "", "[]", Screens.answer(body));
        }
        // data blocks until the body arrives, then info_id is read from its data object.
        return data(body).get("info_id").getAsString();
    }

    /**
     * Waits for the callback to fill the slot, then parses the body and returns its data member.
     * If data is missing, Gson gives null here and the caller's get throws.
     */
    private static JsonObject data(String[] body) throws Exception {
        Screens.waitFor(() -> body[0] != null);
        return JsonParser.parseString(body[0]).getAsJsonObject().getAsJsonObject("data");
    }

    private void comment(String infoId, String text) throws Exception {
        String[] body = new String[1];
        // Posts the comment as whoever is signed in at the moment.
        HttpApi.commentUpdate(host, UserInfoUtil.getInstance().getTicket(), infoId, "1", text, Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
    }

    /** The buyer orders from a sale listing; returns the order_id. */
    private String order(String infoId) throws Exception {
        String[] body = new String[1];
        // Orders 60 at 1.5 as the signed-in user. The id comes from the data object of the
        // response.
        HttpApi.indent(host, UserInfoUtil.getInstance().getTicket(), infoId, "1.5", "60", "", Screens.answer(body));
        return data(body).get("order_id").getAsString();
    }

    private void confirm(String orderId) throws Exception {
        String[] body = new String[1];
        // Sent with the same price and amount as the order. The tests call it while the publisher
        // is signed in.
        HttpApi.dealIndent(host, UserInfoUtil.getInstance().getTicket(), orderId, "1.5", "60", "", "10D", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
    }

    private void evaluate(String orderId, String text) throws Exception {
        String[] body = new String[1];
        // One rating entry of 4.0, passed as a JSON array string.
        HttpApi.commentSubmit(host, UserInfoUtil.getInstance().getTicket(), orderId, "", text,
                "[{\"type_code\":\"HONESTY\",\"value\":4.0}]", Screens.answer(body));
        Screens.waitFor(() -> body[0] != null);
    }

    /**
     * Opens a listing detail screen with info_id and user_id extras. Every call here passes the
     * publisher's id.
     */
    private static Activity detail(Class<? extends Activity> cls, String infoId, String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("info_id", infoId).putExtra("user_id", userId);
        Activity a = Screens.open(intent);
        // loaded once the detail is shown and the comment page's progress dialog is gone
        Screens.waitFor(() -> Screens.text(a, R.id.tv_pz).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /**
     * Counts the adapter's loaded items, not the rows laid out on screen, so it works even for
     * rows that are not visible.
     */
    private static int rowCount(Activity a, int id) {
        return ((ListView) a.findViewById(id)).getAdapter().getCount();
    }

    /**
     * Opens the order list for one state and waits until at least one order is loaded. It would
     * hang on an empty list, which is why cancelOrderWithReason opens that case itself.
     */
    private static Activity orders(int symbol) throws Exception {
        Activity a = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IndentActivity.class).putExtra("indent_symbol", symbol));
        Screens.waitFor(() -> rowCount(a, R.id.lv) > 0);
        return a;
    }

    /**
     * Waits until a row has been laid out and returns the first one, which gives access to its
     * buttons.
     */
    private static View row(Activity a, int listId) throws Exception {
        ListView lv = a.findViewById(listId);
        Screens.waitFor(() -> lv.getChildCount() > 0);
        return lv.getChildAt(0);
    }

    /** Drags the comment page up past its end, as a user pulls for more. */
    private static void pullUp(Activity a) {
        // Finds the ScrollView among the pull view's children and scrolls it to the bottom. It
        // then sends a down at y = 600, twelve moves of 60 px each ending at y = -120, and an up:
        // a 720 px drag upward. Without a ScrollView child, scroll stays null and this throws.
        PullToRefreshView pull = a.findViewById(R.id.pullToRefreshView);
        ScrollView scroll = null;
        for (int i = 0; i < pull.getChildCount(); i++) if (pull.getChildAt(i) instanceof ScrollView) scroll = (ScrollView) pull.getChildAt(i);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        float y = 600;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < 12; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y -= 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void commentOnListing() throws Exception {
        String infoId = listing(true);
        Activity a = detail(BuyInfoActivity.class, infoId, publisherId);
        // The buyer viewing the publisher's buy listing sees the reply bar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_replay).getVisibility());
        EditText et = a.findViewById(R.id.et_msg);
        // Text made only of spaces counts as empty and gives the prompt toast.
        et.setText("  ");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        et.setText("还收粮吗");
        a.findViewById(R.id.btn_submit).performClick();
        // After posting, there is one row, the counter shows 1, and the input is cleared.
        Screens.waitFor(() -> rowCount(a, R.id.lv_msg) == 1);
        assertEquals("共1条", Screens.text(a, R.id.tv_msg_num));
        assertEquals("", et.getText().toString());
        assertEquals("还收粮吗", ((TextView) row(a, R.id.lv_msg).findViewById(R.id.tv2)).getText().toString());
    }

    @Test
    public void readAndPageComments() throws Exception {
        String infoId = listing(true);
        // Ten comments exist before the screen opens. The first page shows 5 of them.
        for (int i = 1; i <= 10; i++) comment(infoId, "留言" + i);
        Activity a = detail(BuyInfoActivity.class, infoId, publisherId);
        assertEquals("共10条", Screens.text(a, R.id.tv_msg_num));
        assertEquals(5, rowCount(a, R.id.lv_msg));
        // An eleventh comment, posted after page 1 is loaded, shifts every later page by one item.
        comment(infoId, "留言11");
        // Newest first, with 11 comments and a page size of 5, page 2 holds comments 6 to 2. Only
        // 6 was already listed, so 5 + 4 = 9 rows. Page 3 then adds comment 1, giving 10.
        pullUp(a);
        // page 2 now starts with the last row of page 1, which is not listed twice
        Screens.waitFor(() -> rowCount(a, R.id.lv_msg) == 9);
        assertEquals("共11条", Screens.text(a, R.id.tv_msg_num));
        pullUp(a);
        Screens.waitFor(() -> rowCount(a, R.id.lv_msg) == 10);
        assertTrue(Screens.texts(a).contains("留言1"));
    }

    @Test
    public void publisherRepliesToComment() throws Exception {
        String buyInfo = listing(true);
        // The buyer comments on the buy listing. The publisher then publishes a sale listing, and
        // the buyer comments on that one as well.
        comment(buyInfo, "收什么价");
        Screens.login(host, publisher);
        String infoId = publish(false);
        Screens.login(host, buyer);
        comment(infoId, "什么价");
        // The login flag is cleared but the session data is kept. The detail still loads, but
        // tapping a comment asks for login and starts LoginActivity.
        UserInfoUtil.getInstance().setLoginState(false);
        Activity out = detail(BuyInfoActivity.class, buyInfo, publisherId);
        row(out, R.id.lv_msg).performClick();
        assertEquals("未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        Screens.login(host, publisher);
        Activity a = detail(SaleInfoActivity.class, infoId, publisherId);
        // As the publisher, tapping the buyer's comment puts a reply hint with the commenter's
        // name into the input.
        row(a, R.id.lv_msg).performClick();
        EditText et = a.findViewById(R.id.et_msg);
        assertEquals("回复:测试用户", et.getHint().toString());
        et.setText("一块五");
        a.findViewById(R.id.btn_submit).performClick();
        // The input clears once the reply is sent.
        Screens.waitFor(() -> et.getText().length() == 0);
        // the list is loaded again, with the reply under its comment
        Screens.waitFor(() -> Screens.texts(a).contains("回复 测试用户 : 一块五"));

        // Reads the list straight from the server. The first comment's first sub-reply must carry
        // the reply text with buyerId as reply_user_id.
        String[] body = new String[1];
        HttpApi.replyListQry(host, new HttpParamsUtil.Builder().put("service_code", "COMMENT_LIST_QRY").put("obj_id", infoId)
                .put("page_req", "1").put("page_num", "5").create(), Screens.answer(body));
        JsonObject reply = data(body).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("sub_reply_list").get(0).getAsJsonObject();
        assertEquals("一块五", reply.get("comment_content").getAsString());
        assertEquals(buyerId, reply.get("reply_user_id").getAsString());

        // The same reply path on the buy listing, still as the publisher.
        Activity b = detail(BuyInfoActivity.class, buyInfo, publisherId);
        row(b, R.id.lv_msg).performClick();
        Screens.type(b, R.id.et_msg, "两块");
        b.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(() -> Screens.texts(b).contains("回复 测试用户 : 两块"));
    }

    @Test
    public void placeOrderFromListing() throws Exception {
        String infoId = listing(false);
        // The buyer opens the sale listing. The trade button shows the buy fragment, with the
        // price 1.5 shown to two decimals as 1.50.
        FragmentActivity a = (FragmentActivity) detail(SaleInfoActivity.class, infoId, publisherId);
        a.findViewById(R.id.btn_trade).performClick();
        View dialog = Screens.fragment(a, "buy").getView();
        assertEquals("1.50", ((TextView) dialog.findViewById(R.id.et_price)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_amount)).setText("120");
        dialog.findViewById(R.id.btn_ensure_show).performClick();
        assertEquals("数量不能大于发布数量", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_amount)).setText("60");
        dialog.findViewById(R.id.btn_ensure_show).performClick();
        Screens.waitFor(() -> "订单提交成功，请等待对方确认".equals(ShadowToast.getTextOfLatestToast()));

        Screens.login(host, publisher);
        // The publisher sees the new order, with its amount, among the unconfirmed orders.
        Activity list = orders(IndentActivity.UNCONFIRMED_INDENT);
        assertTrue(Screens.texts(list).contains("数量:60斤"));
    }

    @Test
    public void listMyOrdersByState() throws Exception {
        String orderId = order(listing(false));
        // From the buyer's side, the counter is 0, the row waits on the other party, and the
        // confirm button is hidden.
        Activity mine = orders(IndentActivity.UNCONFIRMED_INDENT);
        assertEquals("待确认订单", Screens.text(mine, R.id.tv_title));
        assertEquals("您有0条订单待处理", Screens.text(mine, R.id.tv_amount_unconfirmed));
        assertEquals("待对方确认", ((TextView) row(mine, R.id.lv).findViewById(R.id.tv_to_confirm)).getText().toString());
        assertEquals(View.INVISIBLE, row(mine, R.id.lv).findViewById(R.id.btn_ensure_click).getVisibility());

        Screens.login(host, publisher);
        // The publisher has 1 order to handle. Clicking the row opens IndentDetailActivity with
        // that order_id.
        Activity theirs = orders(IndentActivity.UNCONFIRMED_INDENT);
        assertEquals("您有1条订单待处理", Screens.text(theirs, R.id.tv_amount_unconfirmed));
        View row = row(theirs, R.id.lv);
        assertEquals("待您确认", ((TextView) row.findViewById(R.id.tv_to_confirm)).getText().toString());
        ((ListView) theirs.findViewById(R.id.lv)).performItemClick(row, 0, 0);
        Intent next = shadowOf(theirs).getNextStartedActivity();
        assertEquals(IndentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("order_id"));

        // Without the indent_symbol extra, the list shows an error toast and finishes.
        Activity none = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IndentActivity.class));
        assertEquals("数据异常，无法操作订单", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void confirmOrder() throws Exception {
        order(listing(false));
        Screens.login(host, publisher);
        Activity a = orders(IndentActivity.UNCONFIRMED_INDENT);
        // The confirm popup comes from getLatestPopupWindow. An empty price, then an empty amount,
        // are each rejected with their own toast, price first.
        row(a, R.id.lv).findViewById(R.id.btn_ensure_click).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("1.50", ((TextView) popup.findViewById(R.id.et_price)).getText().toString());
        ((EditText) popup.findViewById(R.id.et_price)).setText("");
        popup.findViewById(R.id.btn_ensure_show).performClick();
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.et_price)).setText("1.4");
        ((EditText) popup.findViewById(R.id.et_amount)).setText("");
        popup.findViewById(R.id.btn_ensure_show).performClick();
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.et_amount)).setText("50");
        popup.findViewById(R.id.btn_ensure_show).performClick();
        // Confirmed at 1.4 for 50, the order leaves the unconfirmed list.
        Screens.waitFor(() -> "订单确认成功".equals(ShadowToast.getTextOfLatestToast()) && rowCount(a, R.id.lv) == 0);

        // It shows up among orders waiting for evaluation, with the price written as 1.40.
        Activity toRate = orders(IndentActivity.UNCOMMENTED_INDENT);
        assertEquals("待评价订单", Screens.text(toRate, R.id.tv_title));
        assertTrue(Screens.texts(toRate).containsAll(java.util.Arrays.asList("交易成功", "数量:50斤", "1.40元/斤")));
    }

    @Test
    public void cancelOrderWithReason() throws Exception {
        order(listing(false));
        Activity a = orders(IndentActivity.UNCONFIRMED_INDENT);
        // The cancel dialog's spinner starts with the first reason. Choosing index 2 reveals the
        // free-text field, which the next step waits for.
        row(a, R.id.lv).findViewById(R.id.btn_cancel_click).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        assertEquals("我不想买了", spinner.getAdapter().getItem(0));
        spinner.setSelection(2);
        Screens.waitFor(() -> dialog.findViewById(R.id.et_other_reson).isShown());
        ((EditText) dialog.findViewById(R.id.et_other_reson)).setText("价格谈不拢");
        dialog.findViewById(R.id.btn_ensure_show).performClick();
        // After cancelling, the dialog closes and the buyer's list is empty.
        Screens.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()) && rowCount(a, R.id.lv) == 0);
        assertTrue(!dialog.isShowing());

        Screens.login(host, publisher);
        // Opened directly because orders waits for a row. The publisher's counter and list are
        // both empty.
        Activity theirs = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IndentActivity.class).putExtra(IndentActivity.INDENT_SYMBOL, IndentActivity.UNCONFIRMED_INDENT));
        Screens.waitFor(() -> "您有0条订单待处理".equals(Screens.text(theirs, R.id.tv_amount_unconfirmed)));
        assertEquals(0, rowCount(theirs, R.id.lv));
    }

    @Test
    public void viewOrder() throws Exception {
        String orderId = order(listing(false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndentDetailActivity.class).putExtra("order_id", orderId);
        Activity mine = Screens.open(intent);
        // The buyer's own order detail shows the listing name and no trade button.
        Screens.waitFor(() -> Screens.text(mine, R.id.tv_pz).length() > 0);
        assertEquals("供应籼稻", Screens.text(mine, R.id.tv_pz));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_trade).getVisibility());

        Screens.login(host, publisher);
        Activity theirs = Screens.open(intent);
        // For the publisher, the button reads confirm. The portrait opens a profile with the
        // buyer's id under key_user_id.
        Screens.waitFor(() -> Screens.text(theirs, R.id.btn_trade).length() > 0);
        assertEquals("确认", Screens.text(theirs, R.id.btn_trade));
        theirs.findViewById(R.id.iv_potrait).performClick();
        assertEquals(buyerId, shadowOf(theirs).getNextStartedActivity().getStringExtra("key_user_id"));
        // After confirming, a newly opened detail offers evaluation instead.
        confirm(orderId);
        Activity confirmed = Screens.open(intent);
        Screens.waitFor(() -> "评价".equals(Screens.text(confirmed, R.id.btn_trade)));

        // An unknown order id shows a toast and finishes the screen.
        Activity unknown = Screens.open(new Intent(intent).putExtra("order_id", "999999"));
        Screens.waitFor(unknown::isFinishing);
        assertEquals("未查询到该订单信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void evaluateTrade() throws Exception {
        String orderId = order(listing(false));
        Screens.login(host, publisher);
        // The publisher confirms, then the buyer opens the order, which now offers evaluation.
        confirm(orderId);
        Screens.login(host, buyer);
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IndentDetailActivity.class).putExtra("order_id", orderId));
        Screens.waitFor(() -> "评价".equals(Screens.text(detail, R.id.btn_trade)));
        detail.findViewById(R.id.btn_trade).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        Activity rate = Screens.open(next);
        // The evaluation screen lists 4 rating rows. Submitting with no rating is refused.
        Screens.waitFor(() -> rowCount(rate, R.id.lv_comment) == 4);
        rate.findViewById(R.id.btn_submit).performClick();
        assertEquals("请给出您的评价分数", ShadowToast.getTextOfLatestToast());
        ((RatingBar) row(rate, R.id.lv_comment).findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_comment)).setText("粮食不错");
        rate.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(rate::isFinishing);
        // A rated submit with text finishes the screen with COMMENT_SUCCEED. Returning that result
        // to the detail screen finishes it too.
        assertEquals(CommentDelegate.COMMENT_SUCCEED, shadowOf(rate).getResultCode());
        shadowOf(detail).receiveResult(next, CommentDelegate.COMMENT_SUCCEED, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void viewEvaluations() throws Exception {
        String orderId = order(listing(false));
        Screens.login(host, publisher);
        confirm(orderId);
        // Both sides evaluate, and the buyer then opens the finished orders.
        evaluate(orderId, "卖家的评价");
        Screens.login(host, buyer);
        evaluate(orderId, "买家的评价");
        Activity done = orders(IndentActivity.FINISHED_INDENT);
        assertEquals("已完成订单", Screens.text(done, R.id.tv_title));
        row(done, R.id.lv).findViewById(R.id.btn_commented).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Screens.open(next);
        // Viewed as the buyer, the buyer's own evaluation is the "me" text and the seller's is the
        // "other" text.
        Screens.waitFor(() -> a.findViewById(R.id.view_comment_other).getVisibility() == View.VISIBLE);
        assertEquals("买家的评价", Screens.text(a, R.id.tv_comment_me));
        assertEquals("卖家的评价", Screens.text(a, R.id.tv_comment_other));
    }
}
