/*
 * Drives a grain-sale listing detail screen: `init` stores the listing and publisher ids and
 * queries the detail, and a successful load runs `bindData`. `bindData` fills the title, price,
 * harvest date, pictures, a spec table rendered in a WebView and the seller bar, then starts
 * loading comments. Comments arrive in pages of five through `getCommentList` into `MyAdapter`,
 * which skips comment ids it already lists, and each comment's sub-replies go to a nested
 * `ReplyAdapter`. The fields `resp`, `isLoading`, `pageReq` and the message box's tag tie these
 * flows together; tapping a comment on one's own listing tags the box so that submitting sends a
 * reply instead of a new comment. `initWidget` must run before `init`, because `init` uses the
 * views it binds. EventBus is registered in `initWidget` and unregistered in `onDestroy`, which
 * also posts the info id when the follow state changed.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.html.HtmlHelper;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ReplyResp;
import com.brimefen.portal.lty.resp.SellInfoDetailResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.QueFinanceActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.ui.dialog.BuyInfoDialogFragment;
import com.brimefen.portal.lty.util.CommentUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.view.CustomDialog;
import com.brimefen.portal.lty.view.PublishPicsView;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.ListViewForScrollView;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SaleInfoDelegate extends BaseDelegate implements OnClickListener{

/**
 * Action values passed to `HttpApi.collect` by `collectOpt`: `CANCEL` while the listing is
 * followed, `ADD` otherwise.
 */
public static final String ADD = "add";
public static final String CANCEL = "cancel";
/**
 * Follow-state value meaning "followed"; `setViewsStatus` compares it ignoring case, and
 * `collectOpt` writes back uppercase "Y" or "N".
 */
private static final String COLLECT_STATE_Y = "Y";
/**
 * Sent as page_num. A page that returns fewer items than this disables load-more, so three items
 * on a page ends paging.
 */
public static final int PAGE_NUM = 5;
/**
 * 1-based comment page. The footer listener increments it before loading, a failed later page
 * decrements it again, and `fresh` resets it to 1.
 */
private int pageReq = 1;
KJBitmap mKJBitmap;
/**
 * Set at the start of `getCommentList` and cleared by both of its callbacks; the footer listener
 * and `fresh` check it so two page requests never overlap.
 */
private boolean isLoading;//是否正在加载网络数据
/**
 * Read from `resp` in `setViewsStatus` and flipped by a successful `collectOpt` request; it picks
 * the follow label and the next follow action.
 */
private boolean isCollected;//是否已关注
/**
 * The box's tag holds the comment being answered, set by `ReplyClickListener`; `comment()` sends a
 * reply when the tag is set and a plain comment when it is null.
 */
EditText mEt_msg;
private Button mBtn_submit;
/**
 * One progress dialog, created lazily and shared by the comment-list, buy and follow requests;
 * `onDestroy` dismisses it if it is still showing.
 */
private ProgressDialog mProgressDialog;

private TextView mTv_attention;
public PublishPicsView mPicsView;

private TextView mTv_pz;
private TextView mTv_num;
private String mInfoId;
private String mUserId;
private TextView mTv_location;
private TextView mTv_date;
private WebView mWv_gh;
private TextView mTv_msg_num;
final UserInfoUtil mUserInfoUtil = UserInfoUtil.getInstance();
private LinearLayout mLlBottom;
private ImageView mIv_portrait;
private TextView mTv_name;
private ImageView mIv_auth;
/**
 * Null until a detail response has been parsed; most click handlers and `bindData` read from it.
 */
private SellInfoDetailResp resp;
private LinearLayout mLl_attention;
/**
 * Follow state as it was when the detail was bound; `onDestroy` compares it with the current state
 * to decide whether to post a change event.
 */
private String initCollect;
private PullToRefreshView pullRefresh;
private MyAdapter adapter;
private EmptyLayout mEmptyLayout;
LinearLayout mLlReplay;
@Override
protected int getContentLayoutId() {
	return R.layout.activity_sale_info;
}

@Override
public void initWidget() {
super.initWidget();

TextView mTv_jr = get(R.id.tv_jr);
ListViewForScrollView mLv_msg = get(R.id.lv_msg);
TextView mTv_how2jy = get(R.id.tv_how2jy);
mPicsView = get(R.id.view_for_images);
mTv_pz = get(R.id.tv_pz);
mTv_num = get(R.id.tv_num);
mLl_attention = get(R.id.ll_attention);
mTv_attention = get(R.id.tv_me_applyAuth);
mTv_location = get(R.id.tv_location);
mTv_date = get(R.id.tv_date);
mWv_gh = get(R.id.wv_gh);
mTv_msg_num = get(R.id.tv_msg_num);
mEt_msg = get(R.id.et_msg);
mBtn_submit = get(R.id.btn_submit);
mLlReplay = get(R.id.ll_replay);
mLlBottom = get(R.id.ll_bottom);
mIv_portrait = get(R.id.iv_potrait);
mTv_name = get(R.id.tv_name);
mIv_auth = get(R.id.iv_auth);
mEmptyLayout = get(R.id.empty_layout);

mTvLeft.setText("返回");
mTvTitle.setText("卖粮详情");
mIvTitle.setVisibility(View.GONE);
mTvRight.setVisibility(View.INVISIBLE);

mPicsView.setModify(false);

mTv_jr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
mTv_how2jy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

// Tapping the empty or error layout retries `init` with the ids stored by the last call, so a
// retry only works after `init` has run once.
mEmptyLayout.setOnLayoutClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		init(mInfoId,mUserId);
	}
});
// The adapter's constructor attaches itself to the list view, so only this reference needs to be
// kept.
adapter = new MyAdapter(mLv_msg);
mEt_msg.addTextChangedListener(new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// 输入框长度大于0 时 提交按钮设置为 可用状态
		mBtn_submit.setEnabled(s.toString().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
});

pullRefresh = get(R.id.pullToRefreshView);
// Pull-down refresh is disabled; only the footer loads more pages.
pullRefresh.setEnablePullTorefresh(false);
pullRefresh
		.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// When a page request is still in flight, this only closes the footer indicator so
				// it does not keep spinning, and no second request starts.
				if (isLoading) {
					pullRefresh.onFooterRefreshComplete();
				} else {
					// The page is advanced before the request; if the request fails, the callbacks
					// step it back.
					pageReq++;
					getCommentList();
				}
			}

		});
mKJBitmap = new KJBitmap();
EditHelper.handleEditText(mEt_msg, ValidUtil.EditType.留言);
// All these views share this delegate as their listener; `onClick` dispatches on the view id.
setOnClickListener(this, R.id.ll_attention, R.id.location_ll,
		R.id.tv_jr, R.id.tv_how2jy, R.id.iv_msg, R.id.btn_submit,
		R.id.btn_call, R.id.btn_chat, R.id.btn_trade, R.id.iv_potrait,
		R.id.tv_name);

// Registration lets `updateWithTag` receive login events; `onDestroy` unregisters it.
EventBus.getDefault().register(this);
}


//请求卖粮详情数据并绑定
public void init(final String infoId, final String userId) {
// The ids are kept for the retry handler. `mUserId` may be empty, and `bindData` then fills it
// from the detail.
mInfoId = infoId;
mUserId = userId;
// 加载中
mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
final Activity activity = getActivity();

HttpCallBack httpCallBack = new HttpCallBack() {
	@Override
	public void onSuccess(String t) {
		// If the activity is finishing by the time the response arrives, nothing is parsed and no
		// view is touched.
		if (activity.isFinishing()) {
			return;
		}
		BaseResp baseResp = BaseResp.analyzeResp(t, "卖粮详情查询");
		if (baseResp != null && baseResp.getData() != null && !TextUtils.isEmpty(baseResp.getData())) {
			// `resp` is assigned only when the response carries non-empty data; otherwise it keeps
			// its earlier value.
			resp = BaseResp.analyzeData(baseResp.getData(), SellInfoDetailResp.class);
		}
	}

	@Override
	public void onFinish() {
		if (activity.isFinishing()) {
			return;
		}

		if (resp == null) {
			ToastUtil.showToast("卖粮信息详情查询失败");
			// 加载失败
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		} else {
			mEmptyLayout.dismiss();
			bindData();
		}

	}
};
HttpApi.sellInfoDetailQry(activity, mUserInfoUtil.getTicket(), infoId, httpCallBack);
}

@Override
public void onDestroy() {
if (mProgressDialog != null && mProgressDialog.isShowing()) {
	mProgressDialog.dismiss();
}
// Both are non-null only after a detail has been bound. The follow state posted under
// "tag_collection_changed" is sent only when it differs from the state at bind time.
if (initCollect != null && resp != null) {
	if (!initCollect.equals(resp.getCollect_state())) {
		// 关注状态改变
		EventBus.getDefault().post(resp.getInfo_id(), "tag_collection_changed");
	}
}
EventBus.getDefault().unregister(this);
}

private void bindData() {
// Captures the follow state at bind time; a later rebind after a retry resets this baseline.
initCollect = resp.getCollect_state();
// Opened from a message with info_id alone: the publisher comes with the detail.
if (TextUtils.isEmpty(mUserId)) {
	mUserId = resp.getSale_user_id();
}
mTv_pz.setText(resp.getInfo_title());
// Renders the price after a yuan sign and then the quantity, both formatted by `UIHelper`, inside
// a red font tag.
mTv_num.setText(Html.fromHtml("<font color='#FF0000'>￥" + UIHelper.dealWithPrice(resp.getSale_price()) + " " + UIHelper.dealWithNum(resp.getSale_cnt())));

// Runs after `mUserId` may have been filled from the detail, because `isMyPublish` inside it
// compares that id.
setViewsStatus();

mTv_location.setText(resp.getInfo_area_address());
try {
	// The date string is read by length. A yyyyMM value becomes year+年+month+月, and a yyyyMMdd
	// value also adds day+日. Any other non-empty length leaves the date view unchanged, and an
	// empty value shows the `UIHelper.getResult` placeholder.
	String mature = resp.getSale_period_month();
	if (!TextUtils.isEmpty(mature)) {
		if (mature.length() == 6) {
			String matureString = mature.substring(0, 4) + "年" + mature.substring(4) + "月";
			mTv_date.setText(matureString);
		} else if (mature.length() == 8) {
			String matureString = mature.substring(0, 4) + "年" + mature.substring(4, 6) + "月" + mature.substring(6, 8) + "日";
			mTv_date.setText(matureString);
		}
	} else {
		mTv_date.setText(UIHelper.getResult(""));
	}
} catch (Exception e) {
	e.printStackTrace();
}

List<SellInfoDetailResp.Spec> specs = resp.getSpec();
// 加载图片和分类规格
loadImgs();
addSpecs(specs);
// 展示图片和各种详情之后，再获取评论列表
getCommentList();
setBottomViews();
}

/**
 * The Boolean payload is ignored; any login event re-applies the visibility rules for the follow
 * button and the reply box.
 */
@Subscriber(tag = "tag_login")
private void updateWithTag(Boolean b) {
if (resp != null) {
	setViewsStatus();
}
}

/**
 * This needs resp to be non-null, so the login event calls it only once the detail has loaded.
 */
private void setViewsStatus() {
// The follow button is shown only to a logged-in user viewing someone else's listing. One's own
// listing also hides the bottom action bar, and the reply box is shown to any logged-in user.
boolean showAttention = true;
// 未登录或者是我的发布的时候 看不到 关注
if (!mUserInfoUtil.getLoginState()) {
	showAttention = false;
}
if (isMyPublish()) {
	mLlBottom.setVisibility(View.GONE);
	showAttention = false;
}
if (showAttention) {
	mLl_attention.setVisibility(View.VISIBLE);
	// `isCollected` is re-read from `resp` each time, so after login it reflects the detail's
	// state for the current user as loaded.
	isCollected = COLLECT_STATE_Y.equalsIgnoreCase(resp.getCollect_state());
	updateAttentionStatus();
} else {
	// INVISIBLE rather than GONE keeps the button's space in the layout.
	mLl_attention.setVisibility(View.INVISIBLE);
}

if (mUserInfoUtil.getLoginState()) {
	mLlReplay.setVisibility(View.VISIBLE);
} else {
	mLlReplay.setVisibility(View.GONE);
}
}

// 是否是我的发布
final boolean isMyPublish() {
// True only when both the publisher id and the logged-in user id are non-empty and equal; an empty
// id on either side means false.
return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mUserInfoUtil.getUserId()) && mUserId.equals(mUserInfoUtil.getUserId());
}

private void loadImgs() {

// If the picture list is null, the loop throws, the exception is caught, and `urls` stays empty,
// so the default picture is shown.
List<SellInfoDetailResp.PicDataList> dataList = resp.getPic_data_list();
List<String> urls = new ArrayList<>();
try {
	for (int i = 0; i < dataList.size(); i++) {
		String url = dataList.get(i).getDownload_url();
		if (!TextUtils.isEmpty(url)) {
			urls.add(url);
		}
	}
} catch (Exception e) {
	e.printStackTrace();
}
// The view is made visible in both cases; with no usable URLs it shows its default placeholder
// instead of images.
if (urls.isEmpty()) {
	mPicsView.setVisibility(View.VISIBLE);
	mPicsView.setShowDefault(true);
} else {
	mPicsView.setVisibility(View.VISIBLE);
	mPicsView.loadImgs(urls);
}
}

private void setBottomViews() {
mTv_name.setText(UIHelper.getResultForName(resp.getSale_user_name()));
mIv_auth.setVisibility(View.GONE);
// The portrait URL is the base download URL, a file separator and the seller's head path;
// default_head is shown while loading and on error.
new KJBitmap.Builder()
		.view(mIv_portrait)
		.imageUrl(Constants.BASE_DOWN_URL + File.separator + resp.getSale_user_head_url())
		.errorBitmapRes(R.drawable.default_head)
		.loadBitmapRes(R.drawable.default_head)
		.display(mKJBitmap);
}

/**
* 提交回复
*/
public void comment() {

// 1,获得内容
String comment = mEt_msg.getText().toString().trim();
// A null tag means a new top-level comment; a tagged `ReplyResp.Data` means a reply to that
// comment.
ReplyResp.Data item = (ReplyResp.Data) mEt_msg.getTag();
final Activity activity = getActivity();
String ticket = mUserInfoUtil.getTicket();
if (item == null) {
	// 一般评论
	CommentUtil.comment(activity, ticket, mBtn_submit, mEt_msg, comment,
			CommentUtil.SELL, mInfoId, new CommentUtil.OnCommentListener() {

				@Override
				public void onSucceed() {
					fresh();
				}

				@Override
				public void onFail() {
					ToastUtil.showToast(R.string.comment_failed);
				}
			});
	return;
}

// 回复评论
String replyUserId = item.getReply_user_id();
if (TextUtils.isEmpty(replyUserId)) {
	replyUserId = item.getComment_user_id();
}
if (TextUtils.isEmpty(replyUserId)) {
	ToastUtil.showToast("用户信息有误");
	return;
}
// The button stays disabled for the duration of the request and is re-enabled in both callbacks.
mBtn_submit.setEnabled(false);
CommentUtil.reply(activity, ticket, mInfoId, CommentUtil.REPLY,
		item.getComment_id(), replyUserId, comment,
		new CommentUtil.OnCommentListener() {

			@Override
			public void onSucceed() {
				mBtn_submit.setEnabled(true);
				// Only the text is cleared; the tag stays, so the next submit replies to the same
				// comment again.
				mEt_msg.setText(null);
				fresh();
			}

			@Override
			public void onFail() {
				mBtn_submit.setEnabled(true);
			}
		});
}

/**
 * Does nothing while a page request is in flight. Otherwise it empties the list, re-enables
 * load-more and reloads from page 1, so a new comment appears in server order.
 */
private void fresh() {
if (isLoading) {
	return;
}
// Emptying the adapter first matters because `addData` skips ids already listed, and the reload
// starts from nothing.
adapter.refresh(new ArrayList<ReplyResp.Data>(0));
pullRefresh.setEnablePullLoadMoreDataStatus(true);
pageReq = 1;
getCommentList();
}

// ///////////////////////////// 回复列表
private void getCommentList() {
isLoading = true;
// Page number and page size are sent as strings along with the service code and the listing id.
HttpParams params = new HttpParamsUtil.Builder()
		.put("service_code", "COMMENT_LIST_QRY").put("obj_id", mInfoId)
		.put("page_req", pageReq + "").put("page_num", PAGE_NUM + "")
		.create();
final Activity activity = getActivity();
if (mProgressDialog == null) {
	mProgressDialog = DialogUtil.newProgressDialog(activity);
}
mProgressDialog.show();
HttpCallBack httpCallBack = new HttpCallBack() {
	@Override
	public void onSuccess(String t) {
		if (activity.isFinishing()) {
			return;
		}
		super.onSuccess(t);
		mProgressDialog.dismiss();
		BaseResp baseResp = BaseResp.analyzeResp(t, "评论回复查询");

		List<ReplyResp.Data> list = null;
		// An unparsed response or empty data counts as a failed page. The toast appears only when
		// a response object exists, and the page number is rolled back.
		if (baseResp == null
				|| TextUtils.isEmpty(baseResp.getData())) {
			if (adapter.isEmpty()) {

			}
			if (baseResp != null) {
				ToastUtil.showToast("评论回复查询失败");
			}

			// Rolls back the footer's increment. If the footer moved the page from 2 to 3 and the
			// request fails, the page returns to 2, so the next pull asks for page 3 again.
			if (pageReq > 1) {
				pageReq--;
			}
		} else {
			try {
				ReplyResp resp = BaseResp.analyzeData(
						baseResp.getData(), ReplyResp.class);
				// The "共N条" total label is updated only when the server sends a count.
				String totalCount = resp.getTotal_count();
				if (!TextUtils.isEmpty(totalCount)) {
					String num = "共" + totalCount + "条";
					mTv_msg_num.setText(num);
				}
				list = resp.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A parse exception or a missing data list is treated as an empty page.
			if (list == null) {
				list = new ArrayList<>();
			}
			// An empty page, or one shorter than `PAGE_NUM`, ends paging. For example, 12 comments
			// arrive as 5, 5 and 2, and the third page disables load-more.
			if (list.isEmpty()) {
				pullRefresh.setEnablePullLoadMoreDataStatus(false);
				if (adapter.isEmpty()) {

				}
			} else if (list.size() < PAGE_NUM) {
				pullRefresh.setEnablePullLoadMoreDataStatus(false);
			}
			// Items whose comment id is already shown are dropped by `addData`.
			adapter.addData(list);

		}
		// The footer indicator is always closed and the loading flag cleared, whichever branch
		// ran.
		pullRefresh.onFooterRefreshComplete();
		isLoading = false;
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		if (activity.isFinishing()) {
			return;
		}
		super.onFailure(errorNo, strMsg);
		mProgressDialog.dismiss();
		UIHelper.showError(strMsg, "评论回复查询失败");

		if (pageReq > 1) {
			pageReq--;
		}
		pullRefresh.onFooterRefreshComplete();
		isLoading = false;
	}
};
HttpApi.replyListQry(activity, params, httpCallBack);
}

/**
 * Builds an HTML table with two spec name/value pairs per row, each cell a quarter of the width.
 * Borders are chosen so that only inner separators and the outer frame show, and the table is
 * loaded into the WebView; with no specs, the WebView is hidden.
 */
private void addSpecs(List<SellInfoDetailResp.Spec> specs) {
if (specs == null || specs.isEmpty()) {
	mWv_gh.setVisibility(View.GONE);
	return;
}

StringBuilder sb = new StringBuilder();
sb.append("<table cellspacing=\"0\" cellpadding=\"0\" uetable=\"null\" width=\"100%\" bordercolor=\"#FFFFFF\" style=\"border-left:1px solid #D9D9D9; border-top:1px solid #D9D9D9; border-right:1px solid #D9D9D9; border-bottom:1px solid #D9D9D9;\">");
int size = specs.size();
// A single spec fills one row with two cells, and only the name cell has a right border.
if (size == 1) {
	sb.append("<tr>")
			.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"")
			.append("width=\"25%\" bgcolor=\"#FBFBFB\">")
			.append("<font color=\"#818181\">")
			.append(htmlText(specs.get(0).getSpec_name())).append("</font>")
			.append("</td>")
			.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"")
			.append("width=\"25%\" bgcolor=\"#FFFFFF\">")
			.append("<font color=\"#818181\">")
			.append(htmlText(specs.get(0).getSpec_value())).append("</font>")
			.append("</td>").append("</tr>");
} else if (size > 1) {
	// Locates the last row so its cells get no bottom border. For 5 specs the count is odd, so
	// only index 4 is on the last row; for 4 specs, indexes 2 and 3 are.
	boolean doubleNum = size % 2 == 0;
	int firstIndexOfLastLine = doubleNum ? size - 2 : size - 1;
	for (int i = 0; i < size; i++) {
		boolean isLastLineItem = i >= firstIndexOfLastLine;
		// An even index opens a row and an odd index closes it, so each row holds the pair at i
		// and i+1.
		boolean isFirstItemInLine = i % 2 == 0;
		String td1 = null;
		String td2 = null;
		// Cells on the last row have bottom width 0. The value cell of the second pair in a row
		// has right width 0 because it sits at the table's edge, while the first pair's value cell
		// keeps its right border as the divider.
		if (isLastLineItem) {
			if (isFirstItemInLine) {
				td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FBFBFB\">";
				td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FFFFFF\">";
			} else {
				td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FBFBFB\">";
				td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FFFFFF\">";
			}
		} else {
			if (isFirstItemInLine) {
				td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FBFBFB\">";
				td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FFFFFF\">";
			} else {
				td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FBFBFB\">";
				td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FFFFFF\">";
			}
		}
		sb.append(isFirstItemInLine ? "<tr>" : "").append(td1)
				.append("<font color=\"#818181\">")
				.append(htmlText(specs.get(i).getSpec_name())).append("</font>")
				.append("</td>").append(td2)
				.append("<font color=\"#818181\">")
				.append(htmlText(specs.get(i).getSpec_value())).append("</font>")
				.append("</td>")
				.append(!isFirstItemInLine ? "</tr>" : "");
		// With an odd count the last item opened a row that no odd index will close. Two empty
		// padding cells are appended and the row is closed; with 3 specs, index 2 gets the
		// padding.
		if (i == size - 1 && !doubleNum) {
			// 技术处理 不是双数 补齐两个 空列
			sb.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FBFBFB\">")
					.append("").append("</td>")
					.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"width=\"25%\" bgcolor=\"#FFFFFF\">")
					.append("").append("</td>").append("</tr>");
		}
	}
}

// Returning true consumes long presses, so the WebView does not run its own long-press handling on
// the table.
mWv_gh.setOnLongClickListener(new OnLongClickListener() {

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
});
// `HtmlHelper` wraps the table markup into the page that is loaded; the base URL is null.
mWv_gh.loadDataWithBaseURL(null, HtmlHelper.getHtmlData(sb.toString()),
		"text/html", "UTF-8", null);
}

/**
 * `String.valueOf` turns a null field into the text "null`, and escaping keeps spec text from
 * being read as markup inside the table.
 */
private static String htmlText(String text) {
return TextUtils.htmlEncode(String.valueOf(text));
}

private void updateAttentionStatus() {
if (isCollected) {
	mTv_attention.setText("已关注");
} else {
	mTv_attention.setText("关注");
}
}

@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.ll_attention:
	collectOpt();
	break;
case R.id.location_ll:
	// The map opens only when the detail is loaded and both coordinates are non-empty.
	if (resp != null) {
		String longitude = resp.getLongitude();
		String latitude = resp.getLatitude();
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			UIHelper.openCurrentLocation(getActivity(), longitude, latitude);
		} else {
			ToastUtil.showToast("位置信息有误");
		}
	}
	break;
case R.id.tv_jr:
	// The finance page URL embeds the login ticket, so a logged-out user is sent to login with
	// request code 1002 instead.
	if (UserInfoUtil.getInstance().getLoginState()) {
		Intent intent = new Intent(getActivity(), QueFinanceActivity.class);
		intent.putExtra("key_url", String.format(Constants.QUE_FINANCE_URL, UserInfoUtil.getInstance().getTicket()));
		getActivity().startActivity(intent);
	} else {
		((BaseActivity) getActivity()).startActivityForLoginResult(1002);
	}
	break;
case R.id.tv_how2jy:
	Intent intent = new Intent(getActivity(), QueFinanceActivity.class);
	intent.putExtra("key_url", Constants.HOW_TO_TRADE_URL);
	getActivity().startActivity(intent);
	break;
case R.id.iv_msg:
	IFlyTekHelper helper = new IFlyTekHelper(getActivity());
	// The current time in milliseconds is passed as the session argument. Each non-empty partial
	// result is appended to `mText`, and the whole accumulated text replaces the box's content; a
	// fresh builder is created per tap.
	helper.speak(System.currentTimeMillis() + "", new RecognizerDialogListener() {
		private final StringBuilder mText = new StringBuilder();

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			if (!TextUtils.isEmpty(text)) {
				mEt_msg.setText(mText.append(text));
			}
		}

		@Override
		public void onError(SpeechError error) {
			ToastUtil.showToast(error.getPlainDescription(true));
		}
	});
	break;
case R.id.btn_submit:
	comment();
	break;
case R.id.tv_name:
case R.id.iv_potrait:
	// Viewing the seller's profile needs a seller id and a login; when logged out, login is
	// started with request code 1215.
	if (TextUtils.isEmpty(resp.getSale_user_id())) {
		ToastUtil.showToast("用户信息有误");
	} else if (!UserInfoUtil.getInstance().getLoginState()) {
		UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
	} else {
		Intent intent1 = new Intent(getActivity(), UserDetailActivity.class);
		intent1.putExtra("key_user_id", resp.getSale_user_id());
		getActivity().startActivity(intent1);
	}
	break;
case R.id.btn_call:
	phoneCall();
	break;
case R.id.btn_chat:
	chat();
	break;
case R.id.btn_trade:
	showBuy();
	break;
default:
	break;
}
}

public void chat() {
// Login checking is left to `UIHelper`, which uses request code 1005.
UIHelper.openChatCheckLoginIfNeed((BaseActivity) getActivity(), resp.getSale_user_id(), resp.getSale_user_name(), 1005);
}

// 显示购买界面
public void showBuy() {
// Buying requires a login and is refused for admin accounts. A previous "buy" dialog is removed in
// the same transaction that adds the new one, so at most one is attached.
final BaseActivity activity = (BaseActivity) getActivity();
if (!mUserInfoUtil.getLoginState()) {
	activity.startActivityForLoginResult(1003);
	return;
}
if (mUserInfoUtil.isAdmin()) {
	ToastUtil.showToast("专家不能进行粮食交易");
	return;
}
Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("buy");
FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
if (fragment != null) {
	transaction.remove(fragment);
}
// The dialog is pre-filled with the listing's price and quantity; the buy action submits the
// entered price, amount and remark as an order for this listing.
fragment = new BuyInfoDialogFragment.Builder()
		.setPrice(resp.getSale_price()).setNum(resp.getSale_cnt())
		.setOnBuyClickListener(
				new BuyInfoDialogFragment.OnBuyClickListener() {
					@Override
					public void onBuyClick(String price, String amount,
					                       String remark) {
						if (mProgressDialog == null) {
							mProgressDialog = DialogUtil
									.newProgressDialog(getActivity());
						}
						mProgressDialog.show();
						HttpCallBack httpCallBack = new HttpCallBack() {
							@Override
							public void onSuccess(String t) {
								if (activity.isFinishing()) {
									return;
								}
								super.onSuccess(t);
								BaseResp baseResp = BaseResp
										.analyzeResp(t, "提交订单");
								// Any message the server returns is shown as a toast, whatever the
								// outcome.
								if (baseResp != null && !TextUtils.isEmpty(baseResp.getMsg())) {
									ToastUtil.showToast(baseResp.getMsg());
								}
								mProgressDialog.dismiss();
							}

							@Override
							public void onFailure(int errorNo,
							                      String strMsg) {
								if (activity.isFinishing()) {
									return;
								}
								super.onFailure(errorNo, strMsg);
								ToastUtil.showToast(strMsg);
								mProgressDialog.dismiss();
							}
						};
						HttpApi.indent(activity, mUserInfoUtil.getTicket(),
								mInfoId, price, amount, remark, httpCallBack);
					}
				}).create();

// `commitAllowingStateLoss` lets the commit go through even after the activity state has been
// saved, at the cost of the dialog possibly not being restored.
transaction.add(fragment, "buy").show(fragment)
		.commitAllowingStateLoss();
}

public void phoneCall() {
// Dialling requires a login and a number that `UIHelper.isPhone` accepts. The confirmation shows
// the number with dashes inserted at index 3 and then index 8, so "12345678901" shows as
// "123-4567-8901". The dialer receives the raw number through `ACTION_DIAL`, which opens the
// dialer without placing the call.
final String telNumber = resp.getSale_acc_nbr();
final BaseActivity activity = (BaseActivity) getActivity();
if (!mUserInfoUtil.getLoginState()) {
	activity.startActivityForLoginResult(1001);
} else if (!UIHelper.isPhone(telNumber)) {
	ToastUtil.showToast("电话号码为空或不合法，无法拨打");
} else {
	TextView tv = (TextView) View.inflate(activity, R.layout.item_tel, null);
	StringBuffer sb = new StringBuffer(telNumber);
	sb.insert(3, "-");
	sb.insert(8, "-");
	tv.setText(sb.toString());
	new CustomDialog.Builder(activity)
			.setNoTitle(true)
			.setBtnTxtColor(R.color.bt_text_bg)
			.setContentView(tv)
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
				                    int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
				                    int which) {
					Uri uri = Uri.parse("tel:" + telNumber);
					Intent intent = new Intent(
							Intent.ACTION_DIAL, uri);
					activity.startActivity(intent);
					dialog.dismiss();
				}
			}).create().show();
}
}

////////////////////////////关注状态//////////////////////////

public void collectOpt() {
// Requires a login and a non-empty ticket. The action is chosen from `isCollected`, and the kind
// is always "1".
final BaseActivity activity = (BaseActivity) getActivity();

if (!mUserInfoUtil.getLoginState()) {
	activity.startActivityForLoginResult(1006);
} else {
	String ticket = mUserInfoUtil.getTicket();
	if (TextUtils.isEmpty(ticket)) {
		ToastUtil.showToast("登录信息异常，请重新登录");
	} else {
		final String actionName = isCollected ? "取消关注" : "添加关注";
		String kind = "1";
		String action = isCollected ? CANCEL : ADD;
		if (mProgressDialog == null) {
			mProgressDialog = DialogUtil.newProgressDialog(activity);
		}
		mProgressDialog.show();
		HttpCallBack httpCallBack = new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				if (activity.isFinishing()) {
					return;
				}
				super.onSuccess(t);
				mProgressDialog.dismiss();
				BaseResp baseResp = BaseResp.analyzeResp(t, actionName);
				// Any parsed response flips both `resp`'s follow state and `isCollected` and
				// relabels the button; that change of `resp` is what `onDestroy` compares with
				// `initCollect`.
				if (baseResp != null && resp != null) {
					resp.setCollect_state(isCollected ? "N" : "Y");
					isCollected = !isCollected;
					updateAttentionStatus();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (activity.isFinishing()) {
					return;
				}
				super.onFailure(errorNo, strMsg);
				UIHelper.showError(strMsg, actionName + "失败");
				mProgressDialog.dismiss();
			}
		};
		HttpApi.collect(activity, ticket, mInfoId, kind, action, httpCallBack);
	}
}
}

/**
 * Inner class, so it reaches the delegate's bitmap loader, activity and message box. It starts
 * with an empty list on layout item_comment_new2 and becomes the list view's adapter.
 */
class MyAdapter extends KJAdapter<ReplyResp.Data> {

public MyAdapter(AbsListView view) {
	super(view, new ArrayList<ReplyResp.Data>(),
			R.layout.item_comment_new2);
	view.setAdapter(this);
}

@Override
public void convert(AdapterHolder helper, final ReplyResp.Data item,
                    boolean isScrolling) {
	ImageView iv = helper.getView(R.id.iv);
	TextView tv1 = helper.getView(R.id.tv1);
	TextView tv2 = helper.getView(R.id.tv2);
	tv1.setText(item.getComment_user_nick_name());
	tv2.setText(item.getComment_content());
	// A tap on the row goes to `ReplyClickListener` with this comment, which may turn the message
	// box into a reply to it.
	helper.getConvertView().setOnClickListener(new ReplyClickListener(this, item));
	AbsListView lvReply = helper.getView(R.id.lv_reply);
	// A new `ReplyAdapter` is built on every bind over the comment's sub-replies, and it keeps the
	// parent comment to name it in each line.
	lvReply.setAdapter(new ReplyAdapter(lvReply, item.getSub_reply_list(), R.layout.item_reply, item));
	// The avatar URL is derived from the commenter's id as a .png under the userImg directory,
	// with default_head used while loading and on error.
	new KJBitmap.Builder()
			.view(iv)
			.imageUrl(
					Constants.BASE_DOWN_URL + "/plist_dir/userImg/"
							+ item.getComment_user_id() + ".png")
			.errorBitmapRes(R.drawable.default_head)
			.loadBitmapRes(R.drawable.default_head).display(mKJBitmap);
	iv.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(item.getComment_user_id())) {
				ToastUtil.showToast("用户信息异常，无法查看详情");
			} else if (!UserInfoUtil.getInstance().getLoginState()) {
				UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
			} else {
				Intent intent1 = new Intent(getActivity(), UserDetailActivity.class);
				intent1.putExtra("key_user_id", item.getComment_user_id());
				getActivity().startActivity(intent1);
			}
		}
	});
}

// 添加新的回复数据（过滤重复）
public void addData(List<ReplyResp.Data> list) {
	// A null page is treated as empty. Each new item is compared by comment id with every listed
	// item, so if ids 1–5 are shown and a page brings 5–9, only 6–9 are added. The list is
	// notified once at the end.
	if (list == null) {
		list = new ArrayList<>();
	}
	for (ReplyResp.Data newItem : list) {
		boolean alreadyListed = false;
		for (ReplyResp.Data listedItem : mDatas) {
			if (newItem.getComment_id().equals(listedItem.getComment_id())) {
				alreadyListed = true;
				break;
			}
		}
		if (!alreadyListed) {
			mDatas.add(newItem);
		}
	}
	notifyDataSetChanged();
}

class ReplyAdapter extends KJAdapter<ReplyResp.Data> {

	// 被回复的评论
	final ReplyResp.Data item;

	public ReplyAdapter(AbsListView view, Collection<ReplyResp.Data> mDatas,
	                    int layoutId, ReplyResp.Data item) {
		super(view, mDatas, layoutId);
		this.item = item;
	}

	@Override
	public void convert(AdapterHolder helper, final ReplyResp.Data reply,
	                    boolean isScrolling) {
		ImageView iv = helper.getView(R.id.iv);
		new KJBitmap.Builder()
				.view(iv)
				.imageUrl(
						Constants.BASE_DOWN_URL + "/plist_dir/userImg/"
								+ reply.getComment_user_id() + ".png")
				.errorBitmapRes(R.drawable.default_head)
				.loadBitmapRes(R.drawable.default_head).display(mKJBitmap);
		TextView tv = helper.getView(R.id.tv);
		// The text is cleared first because the lines below append to it, and a recycled row would
		// otherwise keep its previous reply's text.
		tv.setText(null);
		tv.append(new SpannableString("回复 "));
		// Each line reads "回复 " + the parent's nickname in blue + " : " + the reply content, or
		// the `getResult` placeholder for that content.
		tv.append(getColorSpan(item.getComment_user_nick_name(), Color.parseColor("#568AF0")));
		tv.append(new SpannableString(" : " + UIHelper.getResult(reply.getComment_content())));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(reply.getComment_user_id())) {
					ToastUtil.showToast("用户信息异常，无法查看详情");
				} else if (!UserInfoUtil.getInstance().getLoginState()) {
					UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
				} else {
					Intent intent1 = new Intent(getActivity(), UserDetailActivity.class);
					intent1.putExtra("key_user_id", reply.getComment_user_id());
					getActivity().startActivity(intent1);
				}
			}
		});
	}

	/**
	 * A null name becomes "-- --", and the colour span covers the whole string.
	 */
	private SpannableString getColorSpan(String str, int color) {
		if (str == null) {
			str = "-- --";
		}
		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		spanString.setSpan(span, 0, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

}


/**
 * Handles a tap on a comment row: a logged-out user gets a toast and is sent to login, and only
 * the listing's publisher gets the reply box opened for that comment.
 */
class ReplyClickListener implements OnClickListener {

	final MyAdapter adapter;
	final ReplyResp.Data item;

	ReplyClickListener(MyAdapter adapter, ReplyResp.Data item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (!mUserInfoUtil.getLoginState()) {
			ToastUtil.showToast("未登录，请先登录");
			((BaseActivity) getActivity()).startActivityForLoginResult(121);
			return;
		}
		if (!isMyPublish()) {
			return;
		}
		mLlReplay.setVisibility(View.VISIBLE);

		// A different comment, or no tag yet, clears the draft and retargets the box with a "回复:"
		// hint; tapping the same comment again keeps the draft.
		if (!item.equals(mEt_msg.getTag())) {
			mEt_msg.setText(null);
			mEt_msg.setTag(item);
			mEt_msg.setHint("回复:" + item.getComment_user_nick_name());
		}
		// Focus and the soft keyboard are requested on every accepted tap, even when the target
		// did not change.
		mEt_msg.requestFocus();
		KeyBoardUtil.showSoftkeyboard(mEt_msg);

	}
}

}
}
