/*
 * Shows the detail screen for one order and lets the user act on it. initWidget binds the views,
 * reads the order id from the launching intent and calls getIndentDetail. That method fetches the
 * order, parses the first record into resp and hands it to getIndentDetailSucceed.
 * getIndentDetailSucceed fills the views, copies the location, price, counterpart and user ids
 * into fields, and derives dealType from the order state. onClick then reads dealType and those
 * fields to choose the trade-button action (confirm, comment or view comment) and the back
 * behaviour, finishing the host activity with CONFIRM_SUCCEED or the comment result code.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.html.HtmlHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.IndentDetailResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.CommentActivity;
import com.brimefen.portal.lty.ui.activity.CommentDetailActivity;
import com.brimefen.portal.lty.ui.activity.QueFinanceActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.view.CustomDialog;
import com.brimefen.portal.lty.view.PublishPicsView;
import com.brimefen.portal.lty.widget.IndentPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * Click listener for every view id registered in initWidget, and owner of the state shared between
 * loading and the click handlers.
 */
public class IndentDetailDelegate extends BaseDelegate implements View.OnClickListener {
	/**
	 * 订单详情
	 */
	private PublishPicsView viewCropImg;
	/**
	 * Filled once by getIndentDetailSucceed; until the request succeeds these views keep their
	 * layout defaults.
	 */
	private TextView tvBreed, tvPriceAndAmount, tvLocation, tvMature;
	private WebView wvStandard;

	/**
	 * 用户信息
	 */
	private ImageView ivPortrait;
	private TextView tvName;

	/**
	 * 交易操作
	 */
	public Button btnTrade;

	/**
	 * Null until the detail loads, then set from the order state to "you_deal", "other_deal",
	 * "to_comment" or "show_comment"; states with no mapping leave it null, so the trade button
	 * stays hidden and back simply finishes.
	 */
	public String dealType;
	/**
	 * Result code that confirmSucceedAndBack sets on the host activity.
	 */
	public static final int CONFIRM_SUCCEED = 1060;

	/**
	 * All null until getIndentDetailSucceed copies them from resp; phone, chat target and userID
	 * are assigned only when both the current user id and the publisher id are non-empty.
	 */
	private String orderID, orderType, chatUserID, chatUserName, userID, price, num,
			phone, longitude, latitude, pubUserID, dealUserID;
	/**
	 * Read from the "is_from_notifycation" intent extra, defaulting to false when absent.
	 */
	public boolean isFromNotification;

	/**
	 * Request code handed to UIHelper.openChatCheckLoginIfNeed when the chat button is pressed.
	 */
	public static final int REQUEST_CODE_CHAT_LOGIN = 106;

	/**
	 * First element of the parsed detail list; set before the trade button can become visible, so
	 * the comment handlers can read it.
	 */
	private IndentDetailResp resp;

	/**
	 * Created in initWidget and shared by the detail request and the confirm request.
	 */
	public ProgressDialog dialog;
	/**
	 * Anchor view passed to IndentPopupWindow when confirming.
	 */
	private View viewBase;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_indent_detail_new;
	}

	@Override
	public void initWidget() {
		super.initWidget();

		viewCropImg = get(R.id.iv_crop_photo);
		tvBreed = get(R.id.tv_pz);
		tvPriceAndAmount = get(R.id.tv_num);
		tvLocation = get(R.id.tv_location);
		tvMature = get(R.id.tv_mature_date);
		wvStandard = get(R.id.wv_gh);

		ivPortrait = get(R.id.iv_potrait);
		tvName = get(R.id.tv_name);
		ImageView ivAuth = get(R.id.iv_auth);

		btnTrade = get(R.id.btn_trade);
		viewBase = get(R.id.ll_indent_detail_base);

		mTvTitle.setText("订单详情");
		// Kept hidden until getIndentDetailSucceed decides from the order state whether any action
		// applies.
		btnTrade.setVisibility(View.GONE);
		mTvRight.setVisibility(View.INVISIBLE);
		mIvTitle.setVisibility(View.GONE);
		ivAuth.setVisibility(View.GONE);

		TextView mTv_jr = get(R.id.tv_jr);
		TextView mTv_how2jy = get(R.id.tv_how2jy);

		// TextView下划线
		mTv_jr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTv_how2jy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Every id here is routed to onClick; ll_attention is registered but has no case there, so
		// tapping it does nothing.
		this.setOnClickListener(IndentDetailDelegate.this, R.id.tv_left,
				R.id.ll_location, R.id.tv_jr, R.id.tv_how2jy, R.id.ll_attention,
				R.id.btn_call, R.id.btn_chat, R.id.btn_trade, R.id.iv_potrait);

		// The order id must be read before getIndentDetail runs, which finishes the activity when
		// it is empty.
		orderID = getActivity().getIntent().getStringExtra("order_id");
		isFromNotification = getActivity().getIntent().getBooleanExtra("is_from_notifycation", false);

		// Must exist before getIndentDetail, whose onPreStart calls dialog.show() without a null
		// check.
		dialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", false);
		getIndentDetail();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_jr:
				// The finance page URL embeds the login ticket, so a logged-out user is sent to
				// log in with request code 1002 instead.
				if (UserInfoUtil.getInstance().getLoginState()) {
					intent = new Intent(getActivity(), QueFinanceActivity.class);
					intent.putExtra("key_url", String.format(Constants.QUE_FINANCE_URL,
							UserInfoUtil.getInstance().getTicket()));
					getActivity().startActivity(intent);
				} else {
					((BaseActivity) getActivity()).startActivityForLoginResult(1002);
				}
				break;
			case R.id.tv_how2jy:

				intent = new Intent(getActivity(), QueFinanceActivity.class);
				intent.putExtra("key_url", Constants.HOW_TO_TRADE_URL);
				getActivity().startActivity(intent);
				break;
			case R.id.ll_location:
				showGeoInfo();
				break;
			case R.id.iv_potrait:
				showUserInfo();
				break;
			case R.id.btn_call:
				phoneCall();
				break;
			case R.id.btn_chat:
				// Chat target comes from chatUserID and chatUserName, which stay null when the
				// counterpart could not be determined.
				UIHelper.openChatCheckLoginIfNeed((BaseActivity)getActivity(), chatUserID, chatUserName, REQUEST_CODE_CHAT_LOGIN);
				break;
			case R.id.btn_trade:
				responseOnBtnTrade();
				break;
			case R.id.tv_left:
				backControl();
				break;
		}
	}

	private void showGeoInfo() {
		// Both coordinates are set only after the detail loads; before that, or when either is
		// empty, a toast is shown instead.
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			UIHelper.openCurrentLocation(getActivity(), longitude, latitude);
		} else {
			ToastUtil.showToast("位置信息异常，无法查看详情");
		}
	}

	private void showUserInfo() {
		// userID is assigned only in the counterpart branch of getIndentDetailSucceed; viewing a
		// profile also needs login, requested with code 1215.
		if (TextUtils.isEmpty(userID)) {
			ToastUtil.showToast("用户信息异常，无法查看详情");
		} else {
			if (!UserInfoUtil.getInstance().getLoginState()) {
				UIHelper.startActivityForLoginResult((BaseActivity)getActivity(), 1215);
			} else {
				Intent intent = new Intent(getActivity(), UserDetailActivity.class);
				intent.putExtra("key_user_id", userID);
				getActivity().startActivity(intent);
			}
		}
	}

	private void responseOnBtnTrade() {
		// "other_deal" and a null dealType match no branch, so the press is ignored.
		if ("you_deal".equals(dealType)) {
			confirmIndent();
		} else if ("to_comment".equals(dealType)) {
			commentBtnClick();
		} else if ("show_comment".equals(dealType)) {
			showCommentBtnClick();
		}

	}

	private void backControl() {
		// Back in the "you_deal" state sets CONFIRM_SUCCEED whether or not a confirmation was
		// submitted, and "to_comment" likewise sets the comment result code.
		if ("you_deal".equals(dealType)) {
			confirmSucceedAndBack();
		} else if ("to_comment".equals(dealType)) {
			commentSucceedAndBack();
		}else{
			getActivity().finish();
		}
	}

	/**
	 * 点击确认进行价格数量确认
	 */
	private void confirmIndent() {
		// The popup opens pre-filled with the price and quantity copied from the loaded order.
		final IndentPopupWindow ensurePopupWindow = new IndentPopupWindow(getActivity(), viewBase, price, num);
		ensurePopupWindow.setEnsureBtnClickListener(new IndentPopupWindow.EnsureBtnClickListener() {
			@Override
			public void ensureClick() {
				final String ticket = UserInfoUtil.getInstance().getTicket();
				// This local price shadows the field and holds what the user typed.
				String price = ensurePopupWindow.getPriceText();
				String amount = ensurePopupWindow.getAmountText();
				String remark = ensurePopupWindow.getRemark();

				// Only emptiness is checked here; any other validation of price and amount is left
				// to the popup and the server.
				if (TextUtils.isEmpty(price)) {
					ToastUtil.showToast("请输入价格");
				} else if (TextUtils.isEmpty(amount)) {
					ToastUtil.showToast("请输入数量");
				} else {
					// Submits state "10D", the same code that getIndentDetailSucceed maps to
					// "to_comment" on the next load.
					HttpApi.dealIndent(getActivity(), ticket, orderID, price, amount, remark,
							"10D", new HttpCallBack() {
								@Override
								public void onPreStart() {
									super.onPreStart();
									// The dialog is normally created in initWidget; if it were
									// null, a new one is built here but not shown for this
									// request.
									if (dialog != null) {
										dialog.show();
									} else {
										dialog = DialogUtil.newProgressDialog(getActivity(), "提交中...", false);
									}
								}

								@Override
								public void onSuccess(String t) {
									// Callbacks that arrive after the activity starts finishing
									// are ignored so no dialog or toast touches a dying window.
									if (!getActivity().isFinishing()) {
										super.onSuccess(t);
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}

										BaseResp baseResp = BaseResp.analyzeResp(t, "确认订单");
										// Success is recognised only by a non-empty message;
										// otherwise the popup stays open and the activity is not
										// finished.
										if (baseResp != null && !TextUtils.isEmpty(baseResp.getMsg())) {
											ToastUtil.showToast(baseResp.getMsg());
											ensurePopupWindow.dismiss();
											confirmSucceedAndBack();
										}
									}
								}

								@Override
								public void onFailure(int errorNo, String strMsg) {
									if (!getActivity().isFinishing()) {
										super.onFailure(errorNo, strMsg);
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										UIHelper.showError(strMsg, "订单取消失败");
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Starts CommentActivity with the order fields from resp and a seller flag, and expects a
	 * result under IndentDelegate.COMMENT_INDENT.
	 */
	private void commentBtnClick() {

		String curentUserID = UserInfoUtil.getInstance().getUserId();

		Intent intent = new Intent(getActivity(), CommentActivity.class);
		intent.putExtra("order_id", resp.getOrder_id());
		intent.putExtra("info_id", resp.getInfo_id());
		intent.putExtra("amount", resp.getBuy_sale_num());
		intent.putExtra("price", resp.getBuy_sale_price());
		intent.putExtra("mature", resp.getProduct_period_month());
		intent.putExtra("breed", resp.getCrops_breed_name());
		intent.putExtra("class", resp.getCrops_class_name());
		String pic = null;
		try {
			// Any failure here, such as an empty or null picture list, is caught and leaves pic
			// null.
			pic = resp.getPic_data_list().get(0).getDownload_url();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("image", pic);
		// For order type "A001" the publisher is treated as the buyer, so isseller is false when
		// the current user is pubUserID and true otherwise.
		if ("A001".equals(orderType)) {
			if (curentUserID.equals(pubUserID)) {// 是发帖人
				intent.putExtra("isseller", false);
			} else {// 不是发帖人
				intent.putExtra("isseller", true);
			}
		}

		// For "A002" the dealing user is the buyer; any other order type puts no isseller extra at
		// all.
		if ("A002".equals(orderType)) {
			if (curentUserID.equals(dealUserID)) {// 承接人
				intent.putExtra("isseller", false);
			} else {
				intent.putExtra("isseller", true);
			}
		}
		getActivity().startActivityForResult(intent, IndentDelegate.COMMENT_INDENT);

	}

	/**
	 * 发表评价并返回
	 */
	public void commentSucceedAndBack() {
		// The caller checks this result code after a comment; CONFIRM_SUCCEED plays the same role
		// after a confirmation.
		getActivity().setResult(CommentDelegate.COMMENT_SUCCEED);
		getActivity().finish();
	}

	/**
	 * Called after a successful dealIndent and when backing out in the "you_deal" state.
	 */
	public void confirmSucceedAndBack() {
		getActivity().setResult(CONFIRM_SUCCEED);
		getActivity().finish();
	}

	private void showCommentBtnClick() {
		// Sends the same order extras as commentBtnClick plus the publisher id and order date, and
		// starts the activity without waiting for a result.
		Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
		intent.putExtra("order_id", resp.getOrder_id());
		intent.putExtra("info_id", resp.getInfo_id());
		intent.putExtra("amount", resp.getBuy_sale_num());
		intent.putExtra("price", resp.getBuy_sale_price());
		intent.putExtra("mature", resp.getProduct_period_month());
		intent.putExtra("breed", resp.getCrops_breed_name());
		intent.putExtra("class", resp.getCrops_class_name());
		intent.putExtra("pubuserid", resp.getPub_user_id());
		intent.putExtra("orderdate", resp.getOrder_date());
		String pic = null;
		try {
			pic = resp.getPic_data_list().get(0).getDownload_url();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("image", pic);
		getActivity().startActivity(intent);
	}

	/**
	 * 致电
	 */
	private void phoneCall() {
		//手机号码的合法性
		if (!UIHelper.isPhone(phone)) {
			// UIHelper.isPhone must pass before the number is reformatted, since the dash
			// insertion below indexes into the string.
			ToastUtil.showToast("电话号码为空或不合法，无法拨打");
		} else {
			final Activity activity = getActivity();
			View tel = View.inflate(activity, R.layout.item_tel, null);
			TextView tvPhone = (TextView) tel;
			// Dashes are inserted at 3 and then at 8, the second index counting the first dash, so
			// "12345678901" becomes "123-4567-8901".
			StringBuffer sb = new StringBuffer(phone);
			sb.insert(3, "-");
			sb.insert(8, "-");
			tvPhone.setText(sb.toString());
			new CustomDialog.Builder(activity)
					.setNoTitle(true)
					.setBtnTxtColor(R.color.bt_text_bg)
					.setContentView(tvPhone)
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dial action only opens the dialer with the number filled in; the
							// user still places the call.
							Uri uri = Uri.parse("tel:" + phone);
							Intent intent = new Intent("android.intent.action.DIAL", uri);
							activity.startActivity(intent);
							dialog.dismiss();
						}
					})
					.create()
					.show();
		}
	}

	/**
	 * 获取订单信息详情页
	 */
	private void getIndentDetail() {
		String universalTicket = UserInfoUtil.getInstance().getTicket();
		// Both a login ticket and an order id are required; either missing shows a toast and
		// closes the screen without a request.
		if (TextUtils.isEmpty(universalTicket)) {
			ToastUtil.showToast(R.string.login_info_error);
			getActivity().finish();
		} else if (TextUtils.isEmpty(orderID)) {
			ToastUtil.showToast("订单信息异常，无法查询该单");
			getActivity().finish();
		} else {
			HttpApi.indentInfoQry(getActivity(), universalTicket, orderID, new HttpCallBack() {
				@Override
				public void onPreStart() {
					super.onPreStart();
					// The dialog is shown only while the activity is alive, to avoid attaching it
					// to a finishing window.
					if (!getActivity().isFinishing()) {
						dialog.show();
					}
				}

				@Override
				public void onSuccess(String t) {
					if (!getActivity().isFinishing()) {
						super.onSuccess(t);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The data field is expected to be a JSON array of detail records; only
						// its first element is used.
						BaseResp baseResp = BaseResp.analyzeResp(t, "获取订单详情");
						if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
							Type listType = new TypeToken<List<IndentDetailResp>>() {
							}.getType();
							List<IndentDetailResp> list = new Gson().fromJson(baseResp.getData(), listType);
							// An empty or null list means no order matched, so the screen closes.
							if (list == null || list.isEmpty()) {
								ToastUtil.showToast("未查询到该订单信息");
								getActivity().finish();

							} else {
								resp = list.get(0);
								getIndentDetailSucceed();
							}
						} else {
							ToastUtil.showToast("订单详情查询失败");
							getActivity().finish();
						}
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (!getActivity().isFinishing()) {
						super.onFailure(errorNo, strMsg);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Any network failure also closes the screen, since it has nothing to show
						// without the order.
						UIHelper.showError(strMsg, "订单详情查询失败");
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * 加载订单信息详情页面
	 */
	private void getIndentDetailSucceed() {

		// Guards the case where parsing produced a null first element.
		if (resp == null) {
			ToastUtil.showToast("数据异常");
			getActivity().finish();
		} else {
			// These fields are copied out for the click handlers, which run after this method
			// returns.
			dealUserID = resp.getDeal_user_id();
			pubUserID = resp.getPub_user_id();

			latitude = resp.getLatitude();
			longitude = resp.getLongitude();

			orderType = resp.getOrder_type();
			price = resp.getBuy_sale_price();
			num = resp.getBuy_sale_num();

			String orderState = resp.getOrder_state();
			String currentUserID = UserInfoUtil.getInstance().getUserId();
			String name = "";
			String portraitUrl = "";

			String title = UIHelper.getResult(resp.getInfo_title());
			tvBreed.setText(title);

			// Maps the order state to dealType and the button: "10W" shows "确认" only to the
			// dealing user, "10A" offers viewing the comment, "10D" offers commenting, and any
			// other state leaves the button hidden.
			if ("10W".equals(orderState)) {//待处理
				if (dealUserID.equals(UserInfoUtil.getInstance().getUserId())) {//处理人是当前用户
					//显示确认按钮，设置可点击
					dealType = "you_deal";
					btnTrade.setVisibility(View.VISIBLE);
					btnTrade.setText("确认");
				} else {//处理人不是当前用户
					//隐藏按钮
					dealType = "other_deal";
					btnTrade.setVisibility(View.GONE);
				}
			} else if ("10A".equals(orderState)) {//订单已评价,可查看自己的评价
				dealType = "show_comment";
				btnTrade.setVisibility(View.VISIBLE);
				btnTrade.setText("查看评价");
			} else if ("10D".equals(orderState)) {//订单已处理,可评价
				dealType = "to_comment";
				btnTrade.setVisibility(View.VISIBLE);
				btnTrade.setText("评价");
			}

			List<IndentDetailResp.PicUrl> picUrlList = resp.getPic_data_list();
			// Only non-empty download URLs are loaded; an empty picture list shows the default
			// image instead.
			if (!picUrlList.isEmpty()) {
				viewCropImg.setVisibility(View.VISIBLE);

				List<String> files = new ArrayList<>();
				try {
					for (int i = 0; i < picUrlList.size(); i++) {
						String url = picUrlList.get(i).getDownload_url();
						if (!TextUtils.isEmpty(url)) {
							files.add(url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				viewCropImg.setModify(false);
				viewCropImg.loadImgs(files);
			} else {
				viewCropImg.setVisibility(View.VISIBLE);
				viewCropImg.setShowDefault(true);
			}
			// Price and amount are formatted by UIHelper and rendered as HTML inside a red font
			// tag.
			tvPriceAndAmount.setText(Html.fromHtml("<font color='#FF0000'>￥" + UIHelper.dealWithPrice(resp.getBuy_sale_price())
					+ "   " + UIHelper.dealWithNum(resp.getBuy_sale_num())));
			tvLocation.setText(UIHelper.getResult(resp.getInfo_area_address()));

			try {
				// A six-character value is split 4+2 into year and month, an eight-character value
				// 4+2+2 into year, month and day; other lengths leave tvMature unchanged, and
				// empty or failing input shows UIHelper.getResult("").
				String matureString = resp.getProduct_period_month();

				if (!TextUtils.isEmpty(matureString)) {
					if (matureString.length() == 6) {
						String mature = matureString.substring(0, 4) + "年" + matureString.substring(4) + "月";
						tvMature.setText(UIHelper.getResult(mature));
					} else if (matureString.length() == 8) {
						String mature = matureString.substring(0, 4) + "年"
								+ matureString.substring(4, 6) + "月"
								+ matureString.substring(6, 8) + "日";
						tvMature.setText(UIHelper.getResult(mature));
					}
				} else {
					tvMature.setText(UIHelper.getResult(""));
				}
			} catch (Exception e) {
				tvMature.setText(UIHelper.getResult(""));
			}

			// The counterpart is the other party: a publisher sees the dealing user, anyone else
			// sees the publisher; if either id is empty, name and portrait stay empty and the
			// default head image is shown.
			if (!TextUtils.isEmpty(currentUserID) && !TextUtils.isEmpty(pubUserID)) {
				if (currentUserID.equals(pubUserID)) {//当前用户和发单方为同一人
					phone = UIHelper.getResult(resp.getDeal_user_acc_nbr());
					name = UIHelper.getResult(resp.getDeal_user_name());
					// The portrait URL is built from the base download URL and the user id with a
					// ".png" suffix.
					portraitUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + dealUserID + ".png";
					chatUserID = resp.getDeal_user_id();
					chatUserName = name;
					userID = dealUserID;
				} else {//当前用户和承接方为同一人
					phone = UIHelper.getResult(resp.getSponsor_acc_nbr());
					name = UIHelper.getResult(resp.getPub_user_name());
					portraitUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + pubUserID + ".png";
					chatUserID = resp.getPub_user_id();
					chatUserName = resp.getPub_user_name();
					userID = pubUserID;
				}
			}

			// default_head is shown both while the portrait loads and when loading fails, covering
			// the empty URL case too.
			new KJBitmap.Builder()
					.view(ivPortrait)
					.imageUrl(portraitUrl)
					.errorBitmapRes(R.drawable.default_head)
					.loadBitmapRes(R.drawable.default_head)
					.display(new KJBitmap());

			tvName.setText(name);

			List<IndentDetailResp.Spec> specList = resp.getSpec();

			// The spec list goes to the WebView table as the last step.
			addSepcs(specList);
		}
	}

	/**
	 * 将规格列表以每行两项的表格形式显示在WebView中
	 */
	private void addSepcs(List<IndentDetailResp.Spec> specList) {
		// A missing or empty spec list hides the WebView entirely.
		if (specList == null || specList.isEmpty()) {
			wvStandard.setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("<table cellspacing=\"0\" cellpadding=\"0\" uetable=\"null\" width=\"100%\" bordercolor=\"#FFFFFF\" " +
					"style=\"border-left:1px solid #D9D9D9; border-top:1px solid #D9D9D9; border-right:1px solid #D9D9D9; " +
					"border-bottom:1px solid #D9D9D9;\">");
			int size = specList.size();
			String td1;
			String td2;
			// A single spec becomes one row holding a name cell and a value cell.
			if (size == 1) {//一个元素
				sb.append("<tr>").append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
						"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
						"BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
						"width=\"25%\" bgcolor=\"#FBFBFB\">").append(htmlText(specList.get(0).getSpec_name())).append("</td>")
						.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
								"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
								"BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
								"width=\"25%\" bgcolor=\"#FFFFFF\">").append(htmlText(specList.get(0).getSpec_value())).append("</td>").append("</tr>");
			} else if (size > 1) {
				// Specs are laid out two per row, each as a name cell plus a value cell, so a full
				// row holds four 25% cells; firstIndexOfLastLine is 2 for 4 specs and 4 for 5
				// specs.
				boolean doubleNum = size % 2 == 0;
				int firstIndexOfLastLine = doubleNum ? size - 2 : size - 1;
				for (int i = 0; i < size; i++) {
					// Cells before the last row get a 1px bottom border; the last row has none
					// because the table border closes it.
					boolean isLastLineItem = i >= firstIndexOfLastLine;
					boolean isFirstItemInLine = i % 2 == 0;
					if (isLastLineItem) {
						if (isFirstItemInLine) {
							td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; " +
									"BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
									"WORD-BREAK: break-all;padding:5px\"" + "width=\"25%\" bgcolor=\"#FBFBFB\">";
							td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; " +
									"BORDER-LEFT: windowtext 0px solid; " + "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
									"WORD-BREAK: break-all;padding:5px\"" + "width=\"25%\" bgcolor=\"#FFFFFF\">";
						} else {
							// In the second item of a row, the value cell has no right border
							// because it sits on the table edge.
							td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; " +
									"BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
									"WORD-BREAK: break-all;padding:5px\"" + "width=\"25%\" bgcolor=\"#FBFBFB\">";
							td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; " +
									"BORDER-LEFT: windowtext 0px solid; " + "BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; " +
									"WORD-BREAK: break-all;padding:5px\"" + "width=\"25%\" bgcolor=\"#FFFFFF\">";
						}
					} else {
						if (isFirstItemInLine) {
							td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
									"BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
									"width=\"25%\" bgcolor=\"#FBFBFB\">";
							td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
									"BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
									"width=\"25%\" bgcolor=\"#FFFFFF\">";
						} else {
							td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
									"BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
									"width=\"25%\" bgcolor=\"#FBFBFB\">";
							td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
									"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
									"BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
									"width=\"25%\" bgcolor=\"#FFFFFF\">";
						}
					}
					// An even index opens the row and an odd index closes it, so each pair of
					// specs shares one tr.
					sb.append(isFirstItemInLine ? "<tr>" : "")
							.append(td1).append(htmlText(specList.get(i).getSpec_name())).append("</td>")
							.append(td2).append(htmlText(specList.get(i).getSpec_value())).append("</td>")
							.append(!isFirstItemInLine ? "</tr>" : "");
					// With an odd count, the final row holds only one spec, so two empty cells are
					// added and the row is closed; for 3 specs the rows are specs 0 and 1, then
					// spec 2 with padding.
					if (i == size - 1 && !doubleNum) {
						sb.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; " +
								"BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; " +
								"BORDER-LEFT: windowtext 0px solid; BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
								"WORD-BREAK: break-all;padding:5px\"" + "width=\"25%\" bgcolor=\"#FBFBFB\">")
								.append("").append("</td>")
								.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; vertical-align:middle; BORDER-TOP: windowtext 0px solid; BORDER-BOTTOM: windowtext 0px solid; " +
										"BORDER-LEFT: windowtext 0px solid; " + "BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; " +
										"WORD-BREAK: break-all;padding:5px\"" + "width=\"25%\" bgcolor=\"#FFFFFF\">")
								.append("").append("</td>")
								.append("</tr>");
					}
				}

			}

			wvStandard.setVisibility(View.VISIBLE);
			// Returning true consumes the long click, so the WebView's own long-press handling
			// does not run.
			wvStandard.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// The table is wrapped by HtmlHelper.getHtmlData and loaded with no base URL, as UTF-8
			// HTML.
			wvStandard.loadDataWithBaseURL(null, HtmlHelper.getHtmlData(sb.toString()), "text/html", "UTF-8", null);
		}
	}

	/**
	 * Escapes HTML-special characters in spec names and values before they go into the table; null
	 * is passed through unchanged.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
