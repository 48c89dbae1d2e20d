package com.welmedor.android.guidebase.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.fragment.MainAvailabilityFragment;
import com.welmedor.android.guidebase.availability.fragment.MainTripsListFragment;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.chat.fragment.ChatInboxFragment;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.profile.fragment.ProfileMainFragment;
import com.welmedor.android.guidebase.search.fragment.GuideLocationsContainerFragment;

/**
 * Five pages: search, trips, chat, calendar and profile. Icons, getItem positions and getCount
 * must match in order and length.
 */
public class GuideFragmentPagerAdapter extends FragmentStatePagerAdapter
{
	private final String[] icons;

	public GuideFragmentPagerAdapter(final FragmentManager fm, final Context context)
	{
		super(fm);
		icons = new String[]{context.getString(R.string.icon_font_search),
				context.getString(R.string.icon_font_package_outline),
				context.getString(R.string.icon_font_chat),
				context.getString(R.string.icon_font_calendar),
				context.getString(R.string.icon_font_user)};
	}

	@Override
	public Fragment getItem(int position)
	{
		BaseFragment fragment = null;
		// A position outside 0 to 4 returns null.
		switch (position)
		{
			case 0: {
				return GuideLocationsContainerFragment.newInstance();
			}
			case 1: {
				return MainTripsListFragment.getInstance();
			}
			case 2: {
				return ChatInboxFragment.getInstance();
			}
			case 3: {
				// Availability is shown for the session user's id.
				return MainAvailabilityFragment.getInstance(UserSession.getInstance().getId());
			}
			case 4: {
				// Profile must stay the last page; MainNavigationActivity forwards activity
				// results to the last position.
				fragment = ProfileMainFragment.getInstance(UserSession.getInstance().getId(), 0,
						UserSession.getInstance().getCurrentUserType());
				break;
			}
		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		// Must equal icons.length; getPageTitle indexes the array directly.
		return 5;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return icons[position];
	}
}
