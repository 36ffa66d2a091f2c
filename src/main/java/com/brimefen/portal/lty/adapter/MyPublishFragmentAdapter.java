/*
 * Provides the two fragment pages of a ViewPager: page 0 is the grain publish list and page 1 is
 * the agricultural-technique list. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild both pages.
 */
package com.brimefen.portal.lty.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.ui.fragment.MyPublish_GrainFragment;
import com.brimefen.portal.lty.ui.fragment.Mypublish_AgricuturalFragment;

public class MyPublishFragmentAdapter extends FragmentPagerAdapter {

	public MyPublishFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getItemPosition(Object object) {

		return FragmentPagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Must match the cases handled in getItem and instantiateItem.
		return 2;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 and 1 return null.
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			fragment = new MyPublish_GrainFragment();
			break;
		case 1:
			fragment = new Mypublish_AgricuturalFragment();// 农技信息
			break;
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass reuses a fragment already in the FragmentManager for this position, or
		// calls getItem. The casts check that each position gets the expected fragment class.
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			fragment = (MyPublish_GrainFragment) super
					.instantiateItem(container, position);// 粮食信息
			break;
		case 1:
			fragment = (Mypublish_AgricuturalFragment) super
					.instantiateItem(container, position);// 农技信息
			break;
		}
		return fragment;
	}
}
