/*
 * Supplies fragments and their titles to a pager, where titles are string resource ids resolved
 * through the context on request.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyOrderFragmentAdapter extends FragmentPagerAdapter {

	private Context context;
	private int [] title;
	private ArrayList<Fragment> fragments;
	private int size;
	
	@SuppressWarnings("unused")
	private MyOrderFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public MyOrderFragmentAdapter(Context context, FragmentManager fm, int   []titlesStrings, ArrayList<Fragment> list) {
		super(fm);
		this.context = context;
		this.title = titlesStrings;
		this.fragments = list;
		
		// The page count is the smaller of the two lengths, e.g. 4 titles and 3 fragments give 3
		// pages, so getItem and getPageTitle stay within both arrays.
		if (title.length != fragments.size()) {
			if (title.length > fragments.size()) {
				size = fragments.size();
			} else {
				size = title.length;
			}
		}else {
			size = title.length;
		}
		
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return size;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(title[position]);
	}

}
