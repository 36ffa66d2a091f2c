/*
 * Shows a focusable popup listing three fixed quick-reply phrases and reports the tapped one. All
 * constructors chain into init, which inflates and animates the content, sets up outside-touch
 * dismissal, fills the list and binds the adapter. A tap stores the phrase in the public tip
 * field, notifies the OnTipClickListener if one is set, and then dismisses the popup.
 */
package com.brimefen.portal.lty.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimefen.portal.lty.R;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class FastReplyPopupWindow extends PopupWindow {

	private ListViewForScrollView lvFastReply;// 快捷回复列表
	private List<String> fastReplyList;// 快捷回复List列表
	private FastReplyAdapter adapter;// 快捷回复列表适配器
	public String tip;
	private OnTipClickListener onTipClickListener;

	public interface OnTipClickListener {
		/**
		 * 在快捷回复被点击的时候调用
		 * 
		 * @param strTip
		 *            被点击的快捷回复
		 */
		public void onTipClick(final String strTip);
	}

	public FastReplyPopupWindow(Context context) {
		this(context, null);
	}

	public FastReplyPopupWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * attrs and defStyle only reach PopupWindow; init uses just the context.
	 */
	public FastReplyPopupWindow(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressWarnings("deprecation")
	public void init(Context context) {
		// Both the whole view and the inner ll_fast_reply get entry animations, started before the
		// view is attached to the popup.
		View view = View.inflate(context, R.layout.popupwindow_fast_reply, null);
		// 加载进入动画
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_ins));
		LinearLayout llFastReply = (LinearLayout) view
				.findViewById(R.id.ll_fast_reply);
		llFastReply.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in_2));

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置允许在外点击消失
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置可以获取焦点
		this.setFocusable(true);
		// 设置可以触摸弹出框以外的区域
		this.setOutsideTouchable(true);
		this.setContentView(view);
		lvFastReply = (ListViewForScrollView) view
				.findViewById(R.id.lv_fast_reply);
		// 初始化数据
		fastReplyList = new ArrayList<String>();
		fastReplyList.add("您好，在吗？");
		fastReplyList.add("价格还可以再商量吗？");
		fastReplyList.add("谢谢，我再看看");

		// fastReplyList must be filled before this call, since the adapter constructor passes it
		// to KJAdapter and registers itself on lvFastReply.
		adapter = new FastReplyAdapter(lvFastReply);
		lvFastReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// tip is set before the listener runs, so a listener may read either its argument
				// or the field; with no listener set the popup still closes.
				tip = fastReplyList.get(position);
				if (onTipClickListener != null) {
					onTipClickListener.onTipClick(tip);
				}
				FastReplyPopupWindow.this.dismiss();

			}
		});
	}

	/**
	 * 快捷回复列表适配器
	 */
	class FastReplyAdapter extends KJAdapter<String> {

		public FastReplyAdapter(AbsListView view) {
			super(view, fastReplyList, R.layout.item_fast_reply);
			view.setAdapter(this);
		}

		@Override
		public void convert(AdapterHolder helper, String item,
				boolean isScrolling) {
			super.convert(helper, item, isScrolling);
			TextView tvFastReply = helper.getView(R.id.tv_fast_reply);
			tvFastReply.setText(item);
		}
	}

	/**
	 * May be called before or after showing; the click handler checks for null at tap time.
	 */
	public void setOnTipClickListener(OnTipClickListener onTipClickListener) {
		this.onTipClickListener = onTipClickListener;
	}

}
