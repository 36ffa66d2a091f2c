/*
 * Shows full-screen popups in two forms: a string list built from `list`, where a tap reports the
 * row index and closes the popup, and an edit layout with cancel and commit buttons, where commit
 * hands the typed text and the popup to the caller. Both show methods store their content in the
 * shared field `view` and wrap it in a new PopupWindow each time. Switching from one form to the
 * other re-inflates that view. `setList` and `setTextColor` change what the list shows the next
 * time `showPop` builds its adapter.
 */
package com.brimefen.portal.lty.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPopWindow extends PopupWindow {

	/**
	 * Holds the window from the latest show call; each `showPop` or `showEdit` replaces it with a
	 * new instance.
	 */
	private PopupWindow popupWindow = null;
	private ListView lv_group = null;
	/**
	 * Content shared by both show methods; it holds either the list layout or the edit layout,
	 * whichever was shown last.
	 */
	private View view = null;
	private Context mContext;
	/**
	 * With the two-argument constructor this is the caller's own list object, so `setList` adds to
	 * or removes from that same list.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * -1 keeps the row layout's own text color; any other value is treated as a color resource id
	 * and resolved in `getView`.
	 */
	private int colorId = -1;
	private final String editStr = "编辑";

	public CustomPopWindow(Context context) {
		mContext = context;
	}

	public CustomPopWindow(Context context, List<String> list) {
		mContext = context;
		this.list = list;
	}

	/**
	 * Keeps `editStr` at most once and at index 0, so with `hasEdit` true every other item's
	 * reported position moves up by one. Call it before `showPop`, because the adapter is not
	 * notified here.
	 */
	public void setList(boolean hasEdit) {
		if (hasEdit) {
			if (!list.contains(editStr)) {
				list.add(0, editStr);
			}
		} else {
			if (list.contains(editStr)) {
				list.remove(editStr);
			}
		}
	}

	public void setTextColor(int colorId) {
		this.colorId = colorId;
	}

	public interface PopItemListener {
		/**
		 * Receives the tapped index into `list`, counting the `editStr` row if it was added.
		 */
		void getItemPoition(int position);

	}

	/**
	 * Builds a new PopupWindow on every call. The list layout is inflated only when the cached
	 * view is not already the list layout.
	 */
	public void showPop(final PopItemListener popItemListener) {
		if (view == null || view.findViewById(R.id.option_list) == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.custom_pop, null);
			lv_group = (ListView) view.findViewById(R.id.option_list);
		}

		// A fresh adapter on each show picks up the current list contents and `colorId`.
		lv_group.setAdapter(new MyAdapter());

		final WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWAnimation); // 设置动画
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The listener captures this window rather than the field, so a tap closes the popup it
		// belongs to even after a later call replaces `popupWindow`.
		final PopupWindow pop = popupWindow;
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				String content = list.get(position);
				popItemListener.getItemPoition(position);
				pop.dismiss();
			}
		});

	}

	public interface PopEditListener {
		void getEditContent(String content, PopupWindow pop);
	}

	/**
	 * `rootView` is only the parent that the popup is shown over; the content is the edit layout
	 * held in `view`.
	 */
	public void showEdit(View rootView, final PopEditListener popEditListener) {
		class ViewHolder {
			private TextView mDynamic_cancel;
			private TextView mDynamic_commit;
			private EditText mDynamic_edit;
			private RelativeLayout mDynamic_edit_rl1;
			private RelativeLayout mDynamic_edit_rl2;
		}

		final ViewHolder holder;
		// The view is cached across calls. If showPop ran first, the view is the list layout, and
		// its tag is not this ViewHolder, so the edit layout is inflated again.
		if (view == null || !(view.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.custom_dynamin, null);

			holder.mDynamic_edit_rl1 = (RelativeLayout) view
					.findViewById(R.id.dynamic_edit_rl1);
			holder.mDynamic_edit_rl2 = (RelativeLayout) view
					.findViewById(R.id.dynamic_edit_rl2);
			holder.mDynamic_edit = (EditText) view.findViewById(R.id.dynamic_edit);
			holder.mDynamic_cancel = (TextView) view.findViewById(R.id.dynamic_cancel);
			holder.mDynamic_commit = (TextView) view.findViewById(R.id.dynamic_commit);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWAnimation);

		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final PopupWindow pop = popupWindow;
		holder.mDynamic_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Commit does not dismiss; the listener receives `pop` and must close it once it accepts
		// the text.
		holder.mDynamic_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popEditListener.getEditContent(holder.mDynamic_edit.getText()
						.toString(), pop);
			}
		});

	}

	/**
	 * Reads the outer `list` and `colorId` directly, so rows show their current values when they
	 * are drawn.
	 */
	private class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through the tag holder, inflating only when `convertView` is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_custom_pop, null);
				holder.item_custom_content = (TextView) convertView
						.findViewById(R.id.item_custom_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_custom_content.setText(list.get(position));
			// When `colorId` is -1 the color is left untouched, so a recycled row keeps whatever
			// color it was last given.
			if (colorId != -1) {
				holder.item_custom_content.setTextColor(mContext.getResources()
						.getColor(colorId));
			}
			return convertView;
		}

		class ViewHolder {
			TextView item_custom_content;
		}
	}

}
