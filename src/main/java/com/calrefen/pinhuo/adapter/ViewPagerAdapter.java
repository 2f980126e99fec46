/*
 * Supplies a ViewPager with one fragment per class in fragmentClass, built by class name with no
 * arguments when FragmentPagerAdapter first asks for that page.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	private Class[] fragmentClass;
	private Context mContext;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ViewPagerAdapter(FragmentManager fm, Class[] fragmentClass, Context context) {
		super(fm);
		this.fragmentClass = fragmentClass;
		this.mContext = context;
	}

	@Override
	public Fragment getItem(int idx) {
		// idx runs from 0 to fragmentClass.length - 1, as set by getCount.
		return Fragment.instantiate(mContext, fragmentClass[idx].getName(), null);
	}

	@Override
	public int getCount() {
		return fragmentClass.length;
	}
}
