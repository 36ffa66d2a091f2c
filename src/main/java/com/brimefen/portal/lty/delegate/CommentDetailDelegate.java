/*
 * Shows the detail screen for one order's evaluations. initWidget fills the order header from the
 * launching Intent's extras and loads the portrait image. It then calls getEvaluation, which sends
 * the login ticket and order id to the server and parses the reply into a list of evaluations.
 * commentQrySucceed routes each evaluation into either the "me" or the "other" section. The route
 * depends on its evaluation_type and on whether the logged-in user is the order's publisher. Each
 * fill method reveals its section, sets the text, and passes the score list to that section's
 * CommentDetailAdapter, which turns score codes into labels and ratings.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.brimefen.portal.lty.resp.CommentQryResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.ListViewForScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class CommentDetailDelegate extends BaseDelegate implements View.OnClickListener{

    /**
     * Created in initWidget and shown in the query's onPreStart. It is dismissed on success or
     * failure, but only while the activity is not finishing and the dialog is showing.
     */
    public  ProgressDialog dialog;

    private TextView tvCommentMe;
    private TextView tvCommentOther;

    private View viewCommentMe;
    private View viewCommentOther;


    /**
     * Read from the "order_id" extra and sent as the query key in getEvaluation.
     */
    private String orderID;
    /**
     * Read from the "pubuserid" extra. commentQrySucceed compares it with the logged-in user id to
     * decide which section each evaluation type fills.
     */
    private String pubUserID;

    /**
     * One adapter per section. Each binds itself to its list view in its constructor, so both
     * exist before any response can call setFractionForFresh.
     */
    private CommentDetailAdapter adapterOfMe;
    private CommentDetailAdapter adapterOfOther;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_evaluate_detail;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvTitle.setText("评价详情");
        mTvRight.setVisibility(View.GONE);
        mIvTitle.setVisibility(View.GONE);
        //控件初始化

        TextView tvDate = get(R.id.tv_date);
        TextView tvBreed = get(R.id.tv_breed);
        TextView tvAmount = get(R.id.tv_amount);
        TextView tvPrice = get(R.id.tv_price);
        TextView tvMature = get(R.id.tv_mature);

        ImageView ivPortrait = get(R.id.iv_portrait);

        ListViewForScrollView lvCommentOhter = get(R.id.lv_comment_list_other);
        ListViewForScrollView lvCommentMe = get(R.id.lv_comment_list_me);
        tvCommentMe = get(R.id.tv_comment_me);
        tvCommentOther = get(R.id.tv_comment_other);

        viewCommentMe = get(R.id.view_comment_me);
        viewCommentOther = get(R.id.view_comment_other);




        setOnClickListener(this,R.id.tv_left);
        //获取初始数据，进行界面数据填充

        Intent intent = getActivity().getIntent();
        orderID = intent.getStringExtra("order_id");
        pubUserID = intent.getStringExtra("pubuserid");

        String amount = intent.getStringExtra("amount");
        String weight = "数量:"+ UIHelper.dealWithNum(amount);
        String price = UIHelper.dealWithPrice(intent.getStringExtra("price"));
        String indentDate = intent.getStringExtra("orderdate");
        String matureString = intent.getStringExtra("mature");
        // A six-character value is read as year (first four) plus month (the rest). An
        // eight-character value adds the day from the last two. Any other non-empty length leaves
        // the mature text unchanged.
        if(!TextUtils.isEmpty(matureString)){
            if (matureString.length()==6){
                String date = "成熟期:"+matureString.substring(0,4)+"年"+matureString.substring(4)+"月";
                tvMature.setText(date);
            }else if (matureString.length()==8){
                String date = "成熟期:"+matureString.substring(0,4)+"年"+matureString.substring(4,6)+"月"+matureString.substring(6,8)+"日";
                tvMature.setText(date);
            }
        }else {
            String date = "成熟期:"+UIHelper.getResult("");
            tvMature.setText(date);
        }
        String breedName = intent.getStringExtra("breed");
        String className = intent.getStringExtra("class");
        // The class name is shown alone when the breed is "全部" or empty. Otherwise the class and
        // breed are joined with no separator.
        if(!"全部".equals(breedName)){
            if( !TextUtils.isEmpty(breedName) ){
                String cropName = className+breedName;
                tvBreed.setText(UIHelper.getResult(cropName));
            }else{
                tvBreed.setText(UIHelper.getResult(className));
            }
        }else{
            tvBreed.setText(UIHelper.getResult(className));
        }


        tvAmount.setText(weight);
        tvPrice.setText(price);
        // A missing order date leaves the date blank instead of going through DateUtil.countTime.
        if(!TextUtils.isEmpty(indentDate)){
            tvDate.setText(DateUtil.countTime(indentDate));
        }else{
            tvDate.setText("");
        }


        String imgUrl = intent.getStringExtra("image");
        // The image extra is a path appended to Constants.BASE_DOWN_URL. default_item is shown
        // while loading and again if the load fails.
        String portraitUrl =  Constants.BASE_DOWN_URL+imgUrl;
        new KJBitmap.Builder().view(ivPortrait)
                .imageUrl(portraitUrl)
                .errorBitmapRes(R.drawable.default_item)
                .loadBitmapRes(R.drawable.default_item)
                .display();


        // The adapters and the dialog must be built before getEvaluation, because its callbacks
        // dismiss the dialog and feed the adapters.
        adapterOfMe = new CommentDetailAdapter(lvCommentMe);
        adapterOfOther = new CommentDetailAdapter(lvCommentOhter);

        dialog = DialogUtil.newProgressDialog(getActivity(),R.string.logining,false);

        getEvaluation();


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }



    private void getEvaluation(){
        String ticket = UserInfoUtil.getInstance().getTicket();
        // Without a ticket no request is sent. The user gets a toast and both sections stay
        // hidden.
        if(TextUtils.isEmpty(ticket)){
            ToastUtil.showToast("登录信息异常，请重新登录");
        }else{
            HttpApi.commentQry(getActivity(), ticket, orderID, new HttpCallBack() {
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    // The dialog is shown only while the activity is still live, not once it is
                    // finishing.
                    if(!getActivity().isFinishing()){
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    // Once the activity is finishing, the whole response is dropped, including
                    // dialog dismissal and parsing.
                    if(!getActivity().isFinishing()){
                        super.onSuccess(t);
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }

                        BaseResp baseResp = BaseResp.analyzeResp(t, "评价信息查询");
                        // The response is parsed only when BaseResp.analyzeResp returns a result
                        // with non-empty data; otherwise both sections stay as they are.
                        if(baseResp!=null && !TextUtils.isEmpty(baseResp.getData())){
                            // A TypeToken keeps the List<CommentQryResp> element type for Gson,
                            // which a plain List.class could not carry.
                            Type listType = new TypeToken<List<CommentQryResp>>(){}.getType();
                            List<CommentQryResp> list = new Gson().fromJson(baseResp.getData(), listType);

                            commentQrySucceed(list);
                        }





                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if(!getActivity().isFinishing()){
                        super.onFailure(errorNo, strMsg);
                        UIHelper.showError(strMsg, "评价信息查询");
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }


     /**
      * Fills the two sections from the parsed evaluations. If the current user id is empty, it
      * shows a toast and fills nothing.
      */
     private void commentQrySucceed(List<CommentQryResp> list){

         String currentUserID = UserInfoUtil.getInstance().getUserId();
         if(TextUtils.isEmpty(currentUserID)){
             ToastUtil.showToast("用户信息异常");
         }else{
             // Each evaluation replaces its section's content. If two entries map to the same
             // section, the later one wins.
             for(int i=0;i<list.size();i++){
                 //一份评价

                 String evaluationType = list.get(i).getEvaluation_type();
                 List<CommentQryResp.Fraction> fractionList = list.get(i).getEvaluation_fraction();
                 String content = list.get(i).getEvaluation_content();

                 // When the current user is the publisher, type "0" fills the other section and
                 // "1" fills the me section. For any other user the mapping is swapped. Types
                 // other than "0" and "1" are ignored.
                 if(currentUserID.equals(pubUserID)){
                     if("0".equals(evaluationType)){
                         //填充评价我的
                         fillEvaluationOfOther(fractionList,content);
                     }else if("1".equals(evaluationType)){
                         //填充我评价的
                         fillEvaluationOfMe(fractionList,content);
                     }
                 }else{
                     if("1".equals(evaluationType)){
                         //填充评价我的
                         fillEvaluationOfOther(fractionList,content);
                     }else if("0".equals(evaluationType)){
                         //填充我评价的
                         fillEvaluationOfMe(fractionList,content);
                     }
                 }

             }
         }


     }


     /**
      * The me section is made visible only when there is at least one score. An empty comment text
      * is shown as the "暂无文字评价" placeholder.
      */
     private void fillEvaluationOfMe(List<CommentQryResp.Fraction> fractionList, String commentContent){
         if(fractionList!=null && !fractionList.isEmpty()){
             viewCommentMe.setVisibility(View.VISIBLE);
             if(!TextUtils.isEmpty(commentContent)){
                 tvCommentMe.setText(commentContent);
             }else{
                 tvCommentMe.setText("暂无文字评价");
             }
             adapterOfMe.setFractionForFresh(fractionList);
         }
     }


    /**
     * Mirrors fillEvaluationOfMe, but uses the other section's view, text and adapter.
     */
    private void fillEvaluationOfOther(List<CommentQryResp.Fraction> fractionList, String commentContent){
        if(fractionList!=null && !fractionList.isEmpty()){
            viewCommentOther.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(commentContent)){
                tvCommentOther.setText(commentContent);
            }else{
                tvCommentOther.setText("暂无文字评价");
            }
            adapterOfOther.setFractionForFresh(fractionList);
        }
    }


     /**
      * Lists one row per score category, showing a label and a read-only rating bar. Labels live
      * in mDatas and rating values in the parallel ratings list, both indexed by row position.
      */
     class CommentDetailAdapter extends KJAdapter<CommentItemResp>{

         /**
          * Kept the same length as mDatas so that convert can look up ratings.get(position) for
          * every row.
          */
         private List<Float> ratings;

         /**
          * Starts with an empty list and attaches itself to the given list view, so rows appear
          * only after setFractionForFresh.
          */
         public CommentDetailAdapter(AbsListView view) {
             super(view, new ArrayList<CommentItemResp>(), R.layout.item_comment_condition);
             ratings = new ArrayList<Float>();
             view.setAdapter(this);
         }


         @Override
         public void convert(AdapterHolder helper, CommentItemResp item, boolean isScrolling,int position) {
             super.convert(helper, item, isScrolling,position);

             TextView tvCondition = (TextView) helper.getView(R.id.tv_condition);
             RatingBar ratingBar = (RatingBar) helper.getView(R.id.ratingBar);
             // The bar is set as an indicator so the user cannot change the displayed score.
             ratingBar.setIsIndicator(true);
             tvCondition.setText(item.getType_name());
             // The stored value is passed through UIHelper.countRate before it becomes the star
             // rating.
             ratingBar.setRating(UIHelper.countRate(ratings.get(position)));

         }


         /**
          * Rebuilds both parallel lists from the score list and refreshes the view. Callers only
          * invoke it with a non-null, non-empty list.
          */
         public void setFractionForFresh(List<CommentQryResp.Fraction> fractions){
             assert fractions!=null && !fractions.isEmpty();

             ratings.clear();
             ratings = new ArrayList<Float>();
             mDatas.clear();
             for(int i=0;i<fractions.size();i++){

                 CommentItemResp commentItemResp = new CommentItemResp();
                 CommentQryResp.Fraction fraction = fractions.get(i);
                 String typeCode = fraction.getType_code();
                 commentItemResp.setType_code(typeCode);

                 // Four type codes map to Chinese labels. Any other code leaves type_name unset,
                 // but the row and its rating are still added.
                 if("HONESTY".equals(typeCode)){
                     commentItemResp.setType_name("诚信");
                 }
                 if("SERVICE".equals(typeCode)){
                     commentItemResp.setType_name("服务");
                 }
                 if("QUARLITY".equals(typeCode)){
                     commentItemResp.setType_name("品质");
                 }
                 if("ATTITUDE".equals(typeCode)){
                     commentItemResp.setType_name("态度");
                 }
                 ratings.add(Float.valueOf(fraction.getValue()));
                 mDatas.add(commentItemResp);
             }

             // Redraws the list after both lists have been rebuilt to the same length.
             notifyDataSetChanged();
         }
     }

}
