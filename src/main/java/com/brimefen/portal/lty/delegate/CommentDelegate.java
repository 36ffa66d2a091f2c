/*
 * Builds an order-rating screen: a header filled from Intent extras, a list of evaluation items
 * fetched from the server, and a text comment. initWidget fills the header, binds CommentAdapter
 * to the ListView and starts getCommentItem. When the items arrive, the adapter keeps a parallel
 * list of scores, one per shown item, and the ListView is stretched to show every row. Submitting
 * turns the scores into a JSON list of type_code/value maps, refuses a zero total and sends the
 * request; a parsed response finishes the activity with result COMMENT_SUCCEED. For a seller,
 * items with type id "1" are dropped, so they are neither shown nor sent.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.CommentItemResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * @Description: 评价订单
 */
public class CommentDelegate extends BaseDelegate implements View.OnClickListener {
    private ListView lvComment;
    private EditText etComment;

    private CommentAdapter adapter;
    /**
     * Read from the "isseller" extra with default false; it decides whether fresh drops quality
     * items.
     */
    private boolean isSeller;
    private String orderID;
    private String infoID;
    public ProgressDialog dialog;

    /**
     * Result code set on the activity after a successful submit, so the caller can tell the order
     * was rated.
     */
    public static final int COMMENT_SUCCEED = 1010;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvTitle.setText("评价订单");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        ImageView ivPortrait = get(R.id.iv_portrait);
        TextView tvBreed = get(R.id.tv_breed);
        TextView tvAmount = get(R.id.tv_amount);
        TextView tvPrice = get(R.id.tv_price);
        TextView tvMature = get(R.id.tv_mature);

        etComment = get(R.id.et_comment);

        lvComment = get(R.id.lv_comment);

        setOnClickListener(this, R.id.tv_left, R.id.btn_submit);

        Intent intent = getActivity().getIntent();
        this.isSeller = intent.getBooleanExtra("isseller", false);
        this.orderID = intent.getStringExtra("order_id");
        this.infoID = intent.getStringExtra("info_id");
        String amount = intent.getStringExtra("amount");
        String num = "数量:" + UIHelper.dealWithNum(amount);
        String price = UIHelper
                .dealWithPrice(intent.getStringExtra("price"));
        String mature = intent.getStringExtra("mature");
        // Fallback text used when mature is empty or when formatting it throws.
        String op = "成熟期:" + UIHelper.getResult("");
        try {
            if (!TextUtils.isEmpty(mature)) {
                // A 6-character value is split into its first four characters as the year and the
                // last two as the month; an 8-character value also gets a day from the last two.
                // Any other length leaves tvMature as the layout set it.
                if (mature.length() == 6) {
                    mature = "成熟期:" + mature.substring(0, 4) + "年"
                            + mature.substring(4) + "月";
                    tvMature.setText(mature);
                } else if (mature.length() == 8) {
                    mature = "成熟期:" + mature.substring(0, 4) + "年"
                            + mature.substring(4, 6) + "月"
                            + mature.substring(6, 8) + "日";
                    tvMature.setText(mature);
                }
            } else {
                tvMature.setText(op);
            }
        } catch (Exception e) {
            tvMature.setText(op);
        }

        String breedName = intent.getStringExtra("breed");
        String className = intent.getStringExtra("class");

        // A breed of "全部" or an empty breed shows only the class name; any other breed is shown
        // with the class name in front of it.
        if (!"全部".equals(breedName)) {
            if (!TextUtils.isEmpty(breedName)) {
                breedName = className + breedName;
                tvBreed.setText(UIHelper.getResult(breedName));
            } else {
                tvBreed.setText(UIHelper.getResult(className));
            }
        } else {
            tvBreed.setText(UIHelper.getResult(className));
        }

        tvAmount.setText(num);
        tvPrice.setText(price);
        String imageURL = Constants.BASE_DOWN_URL
                + intent.getStringExtra("image");

        new KJBitmap.Builder().view(ivPortrait).imageUrl(imageURL)
                .errorBitmapRes(R.drawable.default_item)
                .loadBitmapRes(R.drawable.default_item).display();

        // The adapter attaches itself to lvComment in its constructor and starts with no items.
        adapter = new CommentAdapter(lvComment);

        // The dialog must exist before getCommentItem, whose onPreStart calls show without a null
        // check.
        dialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", false);
        getCommentItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.btn_submit:
                submitComment();
                break;
        }
    }

    public void commentSucceedAndBack() {
        getActivity().setResult(COMMENT_SUCCEED);
        getActivity().finish();
    }

    /**
     * Keeps the evaluation items in mDatas and a ratings list kept index-aligned with it:
     * ratings.get(i) is the score for item i, and fresh rebuilds both together so their lengths
     * match.
     */
    class CommentAdapter extends KJAdapter<CommentItemResp> {
        private List<Float> ratings = new ArrayList<Float>();
        /**
         * Type id of the items that are removed for sellers.
         */
        private final String ID_QUALITY = "1";

        public CommentAdapter(AbsListView view) {
            super(view, new ArrayList<CommentItemResp>(),
                    R.layout.item_comment_condition);
            view.setAdapter(this);
        }

        public void fresh(List<CommentItemResp> list) {
            // A null list is treated as empty, which clears the adapter.
            if (list == null) {
                list = new ArrayList<CommentItemResp>();
            }
            mDatas.clear();
            ratings.clear();
            for (int i = 0; i < list.size(); i++) {
                // Removing an item shifts the later ones left, so i steps back to check the
                // element now at i. For example, with type ids ["1","2"] for a seller, "1" is
                // removed at i=0, i returns to 0, and "2" gets a score of 0. The list passed in is
                // changed in place.
                if (isSeller && ID_QUALITY.equals(list.get(i).getType_id())) {
                    list.remove(i);
                    i -= 1;
                } else {
                    ratings.add(0f);
                }
            }
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        public List<Map> getEvaluationFractionList() {
            List<CommentItemResp> list = (List<CommentItemResp>) mDatas;
            List<Map> items = new ArrayList<Map>();
            for (int i = 0; i < list.size(); i++) {
                Map map = new HashMap();
                map.put("type_code", list.get(i).getType_code());
                map.put("value", ratings.get(i));
                items.add(map);
            }
            return items;
        }

        @Override
        public void convert(AdapterHolder helper, CommentItemResp item,
                            boolean isScrolling, final int position) {
            super.convert(helper, item, isScrolling, position);
            TextView tvCondition = helper.getView(R.id.tv_condition);
            RatingBar ratingBar = helper.getView(R.id.ratingBar);
            tvCondition.setText(item.getType_name());
            // The stored score is restored on every bind because rows are recycled and would
            // otherwise show the stars from another position.
            ratingBar.setRating(ratings.get(position));
            // Each bind installs a new listener, so changes are written to the position of the
            // item now shown in this row.
            ratingBar
                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                        @Override
                        public void onRatingChanged(RatingBar ratingBar,
                                                    float rating, boolean fromUser) {
                            // A change to 0 is not stored, so a stored score can only be replaced
                            // by another nonzero score.
                            if (rating == 0)
                                return;
                            ratings.set(position, rating);
                        }
                    });
        }
    }

    private void submitComment() {
        String ticket = UserInfoUtil.getInstance().getTicket();
        String commentConcent = etComment.getText().toString().trim();
        List<Map> evaluationFractionList = adapter.getEvaluationFractionList();
        String evaluationList = new Gson().toJson(evaluationFractionList);

        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("登录信息异常,请重新登录");
            return;
        }

        // The sum only tests whether any score is nonzero: scores [0, 3.5] give 3.5 and pass,
        // while all-zero scores or an empty item list give 0 and are refused.
        Float evaluationSum = 0f;
        for (int i = 0; i < evaluationFractionList.size(); i++) {
            Float f = (Float) evaluationFractionList.get(i).get("value");
            evaluationSum += f;
        }
        if (evaluationSum == 0) {
            ToastUtil.showToast("请给出您的评价分数");
            return;
        }

        HttpApi.commentSubmit(getActivity(), ticket, orderID, infoID, commentConcent, evaluationList, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // dialog is a public field, so it is recreated here if it was set to null.
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = DialogUtil.newProgressDialog(getActivity(), "加载中", false);
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(String response) {
                // A response that arrives after the activity has started finishing is dropped
                // before it touches the UI.
                if (getActivity().isFinishing())
                    return;

                super.onSuccess(response);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // A non-null parsed response is treated as success and closes the screen.
                BaseResp baseResp = BaseResp.analyzeResp(response, "提交评论");
                if (baseResp != null) {
                    commentSucceedAndBack();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (getActivity().isFinishing())
                    return;
                super.onFailure(errorNo, strMsg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                UIHelper.showError(strMsg, "评论失败");
            }
        });
    }

    private void getCommentItem() {
        HttpApi.commentItem(getActivity(), new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                if (getActivity().isFinishing()) {
                    return;
                }
                dialog.show();
            }

            @Override
            public void onSuccess(String response) {
                if (getActivity().isFinishing()) {
                    return;
                }

                super.onSuccess(response);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                BaseResp baseResp = BaseResp.analyzeResp(response, "获取评价条目");
                // Empty data leaves the screen open with no message, while an empty parsed list
                // shows a toast and finishes the activity.
                if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                    Type listType = new TypeToken<List<CommentItemResp>>() {
                    }.getType();
                    List<CommentItemResp> list = new Gson().fromJson(
                            baseResp.getData(), listType);
                    if (list != null && !list.isEmpty()) {
                        adapter.fresh(list);
                        // This must run after fresh so that the adapter's count and rows include
                        // the new items.
                        setListViewHeightBasedOnChildren(lvComment);
                    } else {
                        ToastUtil.showToast("评价项获取失败");
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (getActivity().isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 重置ListView高度,以适用ScrollView嵌套ListView
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs measures each row unconstrained, at its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304, since the
        // dividers number one fewer than the rows.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
