/*
 * Shows a bottom-anchored popup form for an order's price, amount and remark, opening it as soon
 * as it is constructed. The constructor fills in the price, formatted to two decimals when it
 * parses to a nonzero value, and the amount via UIHelper.dealWithNum. The ensure button reformats
 * the price and calls the EnsureBtnClickListener, which then reads the fields through the getters.
 * Every show override dims the host activity's window to 0.6 alpha, and dismiss restores it to
 * 1.0.
 */
package com.brimefen.portal.lty.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.ValidUtil;

public class IndentPopupWindow extends PopupWindow {
	private EditText etPrice;
	private EditText etAmount;
	private EditText etRemark;
	private String price;
	private String num;
	private EnsureBtnClickListener ensureBtnClickListener;
	private final Activity activity;

	public IndentPopupWindow(Activity mContext, View parent, String price,
			String num) {
		// Must be assigned before showAtLocation below, because the overridden show method dims
		// the window through activity.
		this.activity = mContext;
		View view = View.inflate(mContext, R.layout.view_indent, null);
		// 加载进入动画
		view.startAnimation(AnimationUtils
				.loadAnimation(mContext, R.anim.fade_ins));
		RelativeLayout rlPopup = (RelativeLayout) view
				.findViewById(R.id.view_indent);
		rlPopup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置允许在外点击消失
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		// 设置可以获取焦点
		this.setFocusable(true);
		// 设置可以触摸弹出框以外的区域
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 显示PopupWindow
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 更新popupwindow的状态
		update();

		// Views are looked up after the popup is already showing, so the fields are filled while
		// visible.
		etPrice = (EditText) view.findViewById(R.id.et_price);
		etAmount = (EditText) view.findViewById(R.id.et_amount);
		etRemark = (EditText) view.findViewById(R.id.et_remark);

		EditHelper.handleEditText(etPrice, ValidUtil.EditType.价格);
		EditHelper.handleEditText(etRemark, ValidUtil.EditType.备注);

		// A null or non-numeric price fails to parse and becomes 0, and 0 leaves etPrice as the
		// layout provides it. For example, "8" parses to 8.0 and is written back through
		// formatTo2Decimal.
		double tempPrice = 0d;
		try {
			tempPrice = Double.parseDouble(price);
		} catch (Exception e) {
			e.printStackTrace();
			tempPrice = 0d;
		}
		if(tempPrice != 0d){
			etPrice.setText(EditHelper.formatTo2Decimal(tempPrice));
		}
		etAmount.setText(UIHelper.dealWithNum(num, "", ""));

		ImageButton ibClose = (ImageButton) view.findViewById(R.id.ib_close);
		Button btnEnsure = (Button) view.findViewById(R.id.btn_ensure_show);

		btnEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The price is reformatted before the listener runs, so getPriceText returns the
				// formatted value; input that parses to 0 or fails to parse is left as typed.
				double tempPrice = 0d;
				try {
					tempPrice = Double.parseDouble(etPrice.getText()
							.toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
					tempPrice = 0d;
				}
				if(tempPrice != 0d){
					etPrice.setText(EditHelper.formatTo2Decimal(tempPrice));
				}
				// The popup stays open after confirming; closing is left to the caller or the
				// close button.
				if (ensureBtnClickListener != null) {
					ensureBtnClickListener.ensureClick();
				}
			}
		});
		ibClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IndentPopupWindow.this.dismiss();
			}
		});
	}

	public interface EnsureBtnClickListener {
		public void ensureClick();
	}

	public void setEnsureBtnClickListener(EnsureBtnClickListener ensureBtnClick) {
		this.ensureBtnClickListener = ensureBtnClick;
	}

	public String getPriceText() {
		return etPrice.getText().toString().trim();
	}

	public String getAmountText() {
		return etAmount.getText().toString().trim();
	}

	public String getRemark() {
		return etRemark.getText().toString().trim();
	}
	
	/**
	 * 当PopupWindow显示的时候，调暗窗口
	 * */
    @Override
    public void showAsDropDown(View anchor) {
        setWindowAlpha(0.6f);
        super.showAsDropDown(anchor);
    }
    
	/**
	 * 当PopupWindow显示的时候，调暗窗口
	 * */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setWindowAlpha(0.6f);
        super.showAsDropDown(anchor, xoff, yoff);
    }
    
	/**
	 * 当PopupWindow显示的时候，调暗窗口
	 * */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        setWindowAlpha(0.6f);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
    
	/**
	 * 当PopupWindow显示的时候，调暗窗口
	 * */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

	/**
	 * 设置Activity窗口透明度，手动设置背景变暗
	 * */
	public void setWindowAlpha(float alpha) {
		// Alpha applies to the whole activity window, not to the popup's own window.
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
	
	/**当PopupWindow消失的时候，恢复窗口透明度
	 * */
	@Override
	public void dismiss() {
		// The close button routes through this override, so the activity window is restored
		// whenever it is used.
		super.dismiss();
		setWindowAlpha(1.0f);
	}
}
