/*
 * Shows a dialog for picking why an order is cancelled and reports the choice to the caller. The
 * theme constructor stores the trade type, the deal user id and the caller's click listener, then
 * dims and positions the window. onCreate then inflates the layout, wires the OK button and fills
 * the spinner. The spinner listener keeps the last preset reason in the reason field and shows the
 * free-text box for the final entry. getReason picks between the two when OK is tapped.
 */
package com.brimefen.portal.lty.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.delegate.IndentDelegate;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class CancelIndentDialog extends Dialog {
	private EditText etReason;
	private Spinner spinner;
	private Button btnOk;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private String reason;
	private String tradeType;
	private String dealUserID;

	public CancelIndentDialog(Context context) {
		super(context);
	}

	private View.OnClickListener onClickListener;

	public CancelIndentDialog(Context context, int theme,
			String tradeType, String dealUserID, View.OnClickListener onClickListener) {
		super(context, theme);
		this.onClickListener = onClickListener;
		this.tradeType = tradeType;
		this.dealUserID = dealUserID;

		// Window setup runs in the constructor, before onCreate, so these attributes are already
		// in place for the first show.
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

	protected CancelIndentDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_indent_cancel);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initDialog must run first: the spinner listener set in initSpinner uses etReason, which
		// initDialog looks up.
		initDialog();
		initSpinner();
	}

	private void initDialog() {
		etReason = (EditText) findViewById(R.id.et_other_reson);
		spinner = (Spinner) findViewById(R.id.spinner);
		btnOk = (Button) findViewById(R.id.btn_ensure_show);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen reason travels on the button's tag, so the caller's listener reads it
				// with getTag(); the dialog does not dismiss itself here.
				v.setTag(getReason());
				onClickListener.onClick(v);
			}
		});
	}

	/**
	 * Typed text wins only when the box is visible and non-empty; otherwise the last preset choice
	 * is returned, which is null if no preset was ever selected.
	 */
	private String getReason() {
		return etReason.isShown()
				&& !TextUtils.isEmpty(etReason.getText().toString()) ? etReason
				.getText().toString() : reason;
	}

	private void initSpinner() {
		String currentUserID = UserInfoUtil.getInstance().getUserId();
		if(IndentDelegate.INDENT_TYPE_BUY.equals(tradeType)) {
			if(currentUserID.equals(dealUserID)) {
				list.add("我不想卖了");
				list.add("对方始终未确认");
				list.add("其它原因");
			} else {
				list.add("我不想买了");
				list.add("对方始终未确认");
				list.add("其它原因");
			}
		} else if(IndentDelegate.INDENT_TYPE_SELL.equals(tradeType)) {
			if(currentUserID.equals(dealUserID)) {
				list.add("我不想买了");
				list.add("对方始终未确认");
				list.add("其它原因");
			} else {
				list.add("我不想卖了");
				list.add("对方始终未确认");
				list.add("其它原因");
			}
		}

		adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(R.layout.layout_spinner);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The last entry is always the 其它原因 option, so with three entries position 2 shows
				// the text box and leaves reason unchanged, while positions 0 and 1 hide it and
				// store their own text.
				if (position == adapter.getCount() - 1) {// 如果选中OTHER
					etReason.setVisibility(View.VISIBLE);
				} else {
					etReason.setVisibility(View.GONE);
					reason = adapter.getItem(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				etReason.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds each row by inflating item_spinner and setting tv_spinner from the list entry at that
	 * position.
	 */
	private class SpinnerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<String> list;

		public SpinnerAdapter(List<String> list) {
			super();
			this.list = list;
			getLayoutInflater();
			inflater = LayoutInflater.from(getContext());

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_spinner, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_spinner);
			textView.setText(list.get(position));
			return view;
		}

	}

}
