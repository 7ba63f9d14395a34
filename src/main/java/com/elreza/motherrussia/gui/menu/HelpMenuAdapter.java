/*
 * Supplies a fixed set of help pages to a pager. Each page is a fragment that stores its position
 * in its arguments and, when its view is created, inflates the layout for that position. The last
 * page also gets a start button, which finds the enclosing MenuLayout in the hosting activity and
 * closes it.
 */
package com.elreza.motherrussia.gui.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elreza.motherrussia.R;

public class HelpMenuAdapter extends FragmentStatePagerAdapter {

	/**
	 * Must match the number of cases in onCreateView; a position past the last case falls back to
	 * the first page's layout.
	 */
	private static int NUM_PAGES = 5;


	public HelpMenuAdapter(final FragmentManager fm){
		super(fm);
	}

	@Override
	public Fragment getItem(final int position) {
		return ScreenSlidePageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}


	public static class ScreenSlidePageFragment extends Fragment {

		private static int PAGE_ONE = R.layout.menu_help_page_pager1;
		private static int PAGE_TWO = R.layout.menu_help_page_pager2;
		private static int PAGE_THREE = R.layout.menu_help_page_pager3;
		private static int PAGE_FOUR = R.layout.menu_help_page_pager4;
		private static int PAGE_FIVE = R.layout.menu_help_page_pager5;

		/**
		 * The position travels in the argument bundle rather than a field because the arguments
		 * survive when the fragment manager destroys and recreates the fragment.
		 */
		public static ScreenSlidePageFragment newInstance(final int position){
			final ScreenSlidePageFragment myFragment = new ScreenSlidePageFragment();

			final Bundle args = new Bundle();
			args.putInt("position", position);
			myFragment.setArguments(args);

			return myFragment;
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			// A missing position defaults to 0, which shows the first page.
			final int position = this.getArguments().getInt("position", 0);
			int view;
			switch (position) {
				case 0:
					view = PAGE_ONE;
					break;
				case 1:
					view = PAGE_TWO;
					break;
				case 2:
					view = PAGE_THREE;
					break;
				case 3:
					view = PAGE_FOUR;
					break;
				case 4:
					view = PAGE_FIVE;
					break;
				default:
					view = R.layout.menu_help_page_pager1;
			}

			final ViewGroup rootView = (ViewGroup) inflater.inflate(
					view, container, false);

			// Compared by layout ID, so only the fifth page gets a start button.
			if (view == PAGE_FIVE){
				final Button startButton = rootView.findViewById(R.id.help_page5_start_button);
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Needs the host context to be an Activity whose layout contains a
						// MenuLayout with the ID menu.
						final MenuLayout menu = ((Activity)getContext()).findViewById(R.id.menu);
						menu.closeMenu();
					}
				});
			}
			return rootView;
		}

	}
}
