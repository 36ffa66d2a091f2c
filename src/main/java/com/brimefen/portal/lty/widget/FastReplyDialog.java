/*
 * Shows a dimmed, outside-cancelable dialog listing three fixed quick-reply phrases. The
 * constructor configures the window. onCreate inflates the layout and then runs initView and
 * initValues in that order, since the list view must be found before the adapter binds to it.
 */
package com.brimefen.portal.lty.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class FastReplyDialog extends Dialog {
    private ListView lvFastReply;//快捷回复列表
    private List<String> fastReplyList;//快捷回复List列表
    private FastReplyAdapter adapter;//快捷回复列表适配器

    public FastReplyDialog(Context context, int theme) {
        super(context, theme);

        // Window attributes are set in the constructor, with y at the display height, so they take
        // effect before the first show.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.dimAmount = 0.5f; // 背景变暗程度
        params.x = 0;
        params.y = height;
        dialogWindow.setAttributes(params);
        this.setCanceledOnTouchOutside(true);// 设置点击外部可取消对话框
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fast_reply);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initValues();
    }

    /**
     * 初始化View
     */
    private void initView() {
        lvFastReply = (ListView) findViewById(R.id.lv_fast_reply);
    }

    /**
     * 初始化数据
     */
    private void initValues() {
        // Double-brace initialization: an anonymous ArrayList subclass whose initializer adds the
        // three phrases.
        fastReplyList = new ArrayList<String>() {

            {
                add("您好，在吗？");
                add("价格还可以再商量吗？");
                add("谢谢，我再看看");
            }
        };

        // The list must be assigned before this line, because the adapter's constructor passes
        // fastReplyList to KJAdapter and attaches itself to lvFastReply.
        adapter = new FastReplyAdapter(lvFastReply);
        lvFastReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


    }

    /**
     * 快捷回复列表适配器
     */
    class FastReplyAdapter extends KJAdapter<String> {

        /**
         * Creating the adapter is enough to populate the list: it hands the data and row layout to
         * KJAdapter, then sets itself as the view's adapter.
         */
        public FastReplyAdapter(AbsListView view) {
            super(view, fastReplyList, R.layout.item_fast_reply);
            view.setAdapter(this);
        }

        @Override
        public void convert(AdapterHolder helper, String item, boolean isScrolling) {
            super.convert(helper, item, isScrolling);
            // Each row only shows the phrase text in tv_fast_reply.
            TextView tvFastReply = helper.getView(R.id.tv_fast_reply);
            tvFastReply.setText(item);
        }
    }
}
