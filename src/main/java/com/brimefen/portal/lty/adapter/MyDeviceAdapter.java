/*
 * Shows a list of device records in ListView rows of four text views, and one type string picks
 * how each row's object is read and labelled. "DRYING" rows show name, model and capacity; "FARM"
 * rows show category, model and count; "STORAGE" rows also show an address in the fourth view.
 */
package com.brimefen.portal.lty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.resp.MyDeviceResp;

import java.util.List;

public class MyDeviceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Every element must be the MyDeviceResp device class that matches device_type, or the cast in
	 * getView throws ClassCastException.
	 */
	private List<Object> list;
	/**
	 * Compared against "DRYING", "FARM" and "STORAGE"; any other value binds no text, so recycled
	 * rows keep their old contents.
	 */
	private String device_type;

	public MyDeviceAdapter(Context context, List<Object> list,
			String device_type) {
		this.list = list;
		this.mContext = context;
		this.device_type = device_type;
	}

	/**
	 * The list and the type are replaced together so they stay consistent before the view refresh.
	 */
	public void update(List<Object> list, String device_type) {
		this.list = list;
		this.device_type = device_type;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled row views keep their ViewHolder in the tag, which skips repeated findViewById
		// calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_device, null);

			holder.item_device_tv1 = (TextView) convertView
					.findViewById(R.id.item_device_tv1);
			holder.item_device_tv2 = (TextView) convertView
					.findViewById(R.id.item_device_tv2);
			holder.item_device_tv3 = (TextView) convertView
					.findViewById(R.id.item_device_tv3);
			holder.item_device_tv4 = (TextView) convertView
					.findViewById(R.id.item_device_tv4);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object object = list.get(position);
		// Hidden on every bind because a recycled row may have shown a storage address before.
		holder.item_device_tv4.setVisibility(View.GONE);
		if (device_type.equals("DRYING")) {
			MyDeviceResp.HGDevice device = (MyDeviceResp.HGDevice) object;
			holder.item_device_tv1.setText("设备名称:"
					+ device.getEquipe_name());
			holder.item_device_tv2.setText("型号:"
					+ device.getEquipe_model());
			holder.item_device_tv3.setText("处理能力:" + device.getCapacity()
					+ "吨/天");
		} else if (device_type.equals("FARM")) {
			MyDeviceResp.NJDevice device = (MyDeviceResp.NJDevice) object;
			holder.item_device_tv1.setText("设备类别:" + device.getEquipe_kind_name());
			holder.item_device_tv2.setText("型号:" + device.getEquipe_model());
			holder.item_device_tv3.setText("台数:" + device.getEquipe_num() + "台");
		} else if (device_type.equals("STORAGE")) {
			MyDeviceResp.CCDevice device = (MyDeviceResp.CCDevice) object;
			holder.item_device_tv1.setText("仓储名称:"
					+ device.getEquipe_name());
			holder.item_device_tv2.setText("面积:" + device.getEquipe_area()
					+ "平方米");
			// Only the value "1" shows "是"; any other value shows "否".
			String is_rent = device.getIs_rent().equals("1") ? "是" : "否";
			holder.item_device_tv3.setText("出租:" + is_rent);
			holder.item_device_tv4.setText("地址:" + device.getAddress());
			holder.item_device_tv4.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView item_device_tv1;
		TextView item_device_tv2;
		TextView item_device_tv3;
		TextView item_device_tv4;
	}
}
