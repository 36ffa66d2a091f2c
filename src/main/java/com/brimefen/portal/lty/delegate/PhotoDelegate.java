/*
 * Browses a set of pictures full screen in a pager and lets the user delete some and confirm the
 * rest. initData reads a path list and an optional bitmap list from the launching intent, decoding
 * bitmaps from the paths when none are passed, and builds one ImageView per bitmap for
 * MyPageAdapter. The page listener keeps count at the selected index, which the delete button uses
 * on bmp, drr and listViews, so these three lists must stay index-aligned. Confirming, or deleting
 * the only remaining picture, posts the path list on EventBus under TAG_CHECK_OK and closes the
 * activity.
 */
package com.brimefen.portal.lty.delegate;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.util.image.Bimp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 图片浏览，可删除所选图片
 */
public class PhotoDelegate extends BaseDelegate implements OnClickListener
{
	/**
	 * Intent extra; when true, the delete and confirm buttons are hidden and the screen only
	 * browses.
	 */
	public static final String KEY_ONLY_BROWER = "key_only_brower";
	RelativeLayout photo_relativeLayout;

	/**
	 * EventBus tag under which the remaining path list is posted.
	 */
	public final String TAG_CHECK_OK = "tag_check_ok";
	// 图片切换控件
	private ViewPager pager;
	// 全局图片列表
	private ArrayList<View> listViews = new ArrayList<>();
	// 当前显示的位置
	private int count;
	// 当前图片数量
	public int max;
	
	// 当前页适配器
	private MyPageAdapter adapter;

	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	// 显示路径
	public List<String> drr = new ArrayList<String>();
	// 已删除图片的文件名
	public List<String> del = new ArrayList<String>();

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_photo;
	}

	public void initWidget() {
        super.initWidget();
		mTvLeft.setText("返回");
		mTvTitle.setText("选择图片");
		mTvRight.setVisibility(View.INVISIBLE);
		mIvRight.setVisibility(View.GONE);
		setOnClickListener(this, R.id.tv_left);
		initData();
	}
	
	public void initData() {

		photo_relativeLayout = (RelativeLayout) get(R.id.photo_relativeLayout);
		// 半透明黑色背景
		photo_relativeLayout.setBackgroundColor(0x70000000);

		boolean onlyBrower = getActivity().getIntent().getBooleanExtra(KEY_ONLY_BROWER, false);

		// The path list is required: it sets max and is the source for decoding when no bitmaps
		// are passed.
		drr = (List<String>) getActivity().getIntent().getSerializableExtra("imgPathList");

		bmp =  getActivity().getIntent().getParcelableArrayListExtra("imgBitmapList");

		// A path that fails to decode adds a null bitmap, so index i in bmp still matches drr.
		if(bmp == null) {
			bmp = new ArrayList<>();
			for (String s : drr){
				try {
					bmp.add(Bimp.revitionImageSize(s));
				} catch (IOException e) {
					bmp.add(null);
				}
			}
		}

		max = drr.size();
		Button photo_bt_exit = (Button) get(R.id.photo_bt_exit);
		photo_bt_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		Button photo_bt_del = (Button) get(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listViews.isEmpty()){
					return;
				}
				// Deleting the only picture empties both lists, posts the empty path list and
				// closes, instead of leaving an empty pager.
				if (listViews.size() == 1) {
					drr.clear();
					bmp.clear();
					max = 0;
					EventBus.getDefault().post(drr, TAG_CHECK_OK);
					getActivity().finish();
				} else {
					
					// Keeps only the file name without folder or extension; for example
					// "/sdcard/a/b.jpg" gives "b".
					String deletedName = drr.get(count).substring(drr.get(count).lastIndexOf("/") + 1,
							drr.get(count).lastIndexOf("."));
					bmp.remove(count);
					drr.remove(count);
					del.add(deletedName);
					max--;
					// The pager's views are cleared and the adapter is given the shortened list;
					// because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds
					// every page.
					pager.removeAllViews();
					listViews.remove(count);
					adapter.setListViews(listViews);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		//确定按钮
		Button photo_bt_enter = (Button) get(R.id.photo_bt_enter);
		photo_bt_enter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EventBus.getDefault().post(drr, TAG_CHECK_OK);
				getActivity().finish();
			}
		});

		// 如果当前是只用于浏览，则把删除按钮和确定按钮隐藏
		if(onlyBrower){
			photo_bt_del.setVisibility(View.INVISIBLE);
			photo_bt_enter.setVisibility(View.INVISIBLE);
		}
		
		pager = (ViewPager) get(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		for (int i = 0; i < bmp.size(); i++) {
			initListViews(bmp.get(i));
		}

		adapter = new MyPageAdapter(listViews);// 构造adapter
		pager.setAdapter(adapter);// 设置适配器
		// Starts at the page given by the "ID" extra, or the first page when it is absent.
		int id = getActivity().getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(id);// 设置当前显示的页
	}
	
	
	private void initListViews(Bitmap bm) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(getActivity());// 构造ImageView对象
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listViews.add(img);// 添加view
	}
	
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		//当滑动状态改变时调用
		public void onPageScrollStateChanged(int arg0) {
		}

		//当当前页面被滑动时调用
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		//当新的页面被选中时调用
		public void onPageSelected(int arg0) {
			count = arg0;
		}
	};

	/**
	 * 翻页效果适配器
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		/**
		 * getCount returns this cached value, so it must be refreshed through setListViews
		 * whenever the list changes.
		 */
		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * The modulo keeps the index inside the list, using the size cached by the constructor or
		 * setListViews.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(arg1 % size));
		}

		public void finishUpdate(View arg0) {
		}

		public Object instantiateItem(View arg0, int arg1) {
			// An exception from addView is swallowed, and the view is still returned as the page
			// object.
			try {
				((ViewPager) arg0).addView(listViews.get(arg1 % size), 0);
				
			} catch (Exception e) {
			}
			return listViews.get(arg1 % size);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/** 
	 * @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */
	@Override
	public void onClick(View v) {
		// The left text and the left icon both close the screen without posting anything.
		switch (v.getId()) {
		case R.id.tv_left:
		case R.id.iv_left:
			getActivity().finish();
			break;
		}
	}

}
