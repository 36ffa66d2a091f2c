/*
 * Shows a list of enterprise organization types and returns the one the user taps to the calling
 * activity. initWidget sets up the title bar and calls initData, which loads the string array
 * resource into mList and binds it through ListAdapter. A tap places the chosen string in the
 * "organizType" extra with RESULT_OK and finishes, so the caller has to start this screen for a
 * result.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.activity.AuthEnterpActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 企业认证-组织类型页面
 *
 */
public class AuthOrganizTypeDelegate extends BaseDelegate implements View.OnClickListener {

    private ListView mListView;

    private ListAdapter mListAdapter;

    /**
     * initData only appends to this list, so it relies on running once per instance; a second run
     * would repeat every type.
     */
    private List<String> mList = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_organiz_type;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvLeft.setText("返回");
        mTvTitle.setText("组织类型");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mListView = (ListView) get(R.id.auth_organiztype_lv);
        // The back button listens on iv_left, and onClick finishes without setting a result.
        setOnClickListener(this, R.id.iv_left);

        initData();

    }

    private void initData() {
        String[] organizType = getActivity().getResources().getStringArray(R.array.auth_enterp_organiz_type);
        for (String type : organizType) {
            mList.add(type);
        }

        mListAdapter = new ListAdapter(mListView, mList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AuthEnterpActivity.class);
                intent.putExtra("organizType", mList.get(position));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public class ListAdapter extends KJAdapter<String> {

        public ListAdapter(AbsListView view, List<String> mList) {
            super(view, mList, R.layout.item_auth_organiz_type);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Any exception from the base lookup is printed and null is returned instead.
         */
        @Override
        public String getItem(int position) {
            String item = null;
            try {
                item = (String) super.getItem(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return item;
        }

        /**
         * Each row shows only the organization type text.
         */
        @Override
        public void convert(AdapterHolder helper, String item, boolean isScrolling, int position) {
            TextView authOrganType = (TextView) helper.getView(R.id.item_auth_organiztype);
            authOrganType.setText(item);
        }
    }
}
