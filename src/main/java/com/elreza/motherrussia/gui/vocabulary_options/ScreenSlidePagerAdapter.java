/*
 * Supplies the pager with one page per set of the main model. Each page's fragment comes from
 * StackedViewsFragment.newInstance, which receives the pager, the model, the controller and its
 * own position. FragmentStatePagerAdapter may destroy fragments of pages away from the current one
 * while keeping their saved state, and it calls getItem again to build them.
 */
package com.elreza.motherrussia.gui.vocabulary_options;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elreza.motherrussia.domain.interfaces.IMainModel;
import com.elreza.motherrussia.domain.interfaces.IStacksController;

/**
 * One page per stack of the main model; the pager listens to each stack.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

	private DeactivatableViewPager mPager;
	private IMainModel mMainModel;
	private IStacksController mStacksController;

	public ScreenSlidePagerAdapter(FragmentManager fm, DeactivatableViewPager pager, IMainModel mainModel,
								   IStacksController stacksController) {
		super(fm);
		mPager = pager;
		mMainModel = mainModel;
		mStacksController = stacksController;
	}

	@Override
	public Fragment getItem(int position) {
		return StackedViewsFragment.newInstance(mPager, mMainModel, mStacksController, position);
	}

	@Override
	public int getCount() {
		// The pager reads the count each time it asks, so the count follows the model's current
		// number of sets.
		return mMainModel.getSetCount();
	}
}
