package com.welmedor.android.guidebase.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.activity.BaseActivity;
import com.welmedor.android.guidebase.chat.events.EstablishChatEvent;
import com.welmedor.android.guidebase.common.views.SlidingTabLayout;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.main.adapter.ExplorerFragmentPagerAdapter;
import com.welmedor.android.guidebase.main.adapter.GuideFragmentPagerAdapter;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.Currency;
import com.welmedor.android.guidebase.model.entities.rest.CurrencyWrapper;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.profile.fragment.ProfileMainFragment;
import com.welmedor.android.guidebase.splash.activity.SplashActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Main tab screen. The session user type picks the tabs: guides get five and everyone else four.
 * With no session user it goes back to SplashActivity.
 */
public class MainNavigationActivity extends BaseActivity
{
	private FragmentStatePagerAdapter mAdapter;
	private SlidingTabLayout mSlidingTabLayout;

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_navigation);

		// Trying Restore User Session
		final GuidebaseUser user = UserSession.getInstance().getGuidebaseUser();
		// Set before the null check, so a launch without a user resets the badge to 0.
		ShortcutBadger.with(getApplicationContext()).count(user != null ? user.getUnread() : 0);

		if (user != null)
		{
			// The session user is known to be non-null here, as prepareChat requires.
			prepareChat(user);

			// Download Currencies
			downloadCurrencies();
			prepareUI();
		}
		else
		{
			// Let Navigate Back to Main Screen
			startActivity(new Intent(this, SplashActivity.class));
			// Finishing keeps this screen off the back stack while there is no user.
			finish();
		}
	}

	/**
	 * Builds the pager and tabs. Any type other than GUIDE, including NONE, gets the four-page
	 * explorer adapter.
	 */
	private void prepareUI()
	{
		final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
		final UserType mUserType = UserSession.getInstance().getCurrentUserType();

		if (mUserType == UserType.GUIDE)
		{
			mViewPager.setOffscreenPageLimit(3);
			mAdapter = new GuideFragmentPagerAdapter(getSupportFragmentManager(), this);
		}
		else if (mUserType == UserType.EXPLORER)
		{
			mViewPager.setOffscreenPageLimit(2);
			mAdapter = new ExplorerFragmentPagerAdapter(getSupportFragmentManager(), this);
		}
		else
		{
			mAdapter = new ExplorerFragmentPagerAdapter(getSupportFragmentManager(), this);
		}

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				super.onPageSelected(position);
			}
		});

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.navigation_tab_host);
		mSlidingTabLayout.setCustomTabView(R.layout.view_navigation_tab, R.id.content_navigation_tab_text);
		mSlidingTabLayout.setCustomChatTabView(R.layout.view_navigation_chat_tab, R.id.content_navigation_chat_tab_text);
		// Only guides get the calendar tab view, matching the extra page at index 3 in
		// GuideFragmentPagerAdapter.
		if (mUserType == UserType.GUIDE)
		{
			mSlidingTabLayout.setCustomCalendarTabView(R.layout.view_navigation_calendar_tab,
			                                           R.id.content_navigation_calendar_tab_text);
		}
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.sunrise_red));
		mSlidingTabLayout.setViewPager(mViewPager);
	}

	/**
	 * Channel and user id are written to preferences before EstablishChatEvent is posted, so both
	 * are stored by the time the event goes out.
	 */
	private void prepareChat(@NonNull final GuidebaseUser user)
	{
		// Save chat channel
		CorePreferences.setChatChannel(this, user.getChannel());

		// Save GUser Id
		CorePreferences.setUserId(this, user.getId());

		// Establish Chat Connection
		EventBus.getDefault().post(new EstablishChatEvent(user.getChannel()));
	}

	/**
	 * Forwards results to the profile page, which both adapters keep as the last page.
	 */
	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The profile tab is the last page; forward results to it
		if (mAdapter != null)
		{
			final int size = mAdapter.getCount();
			// The index is the last page: 3 for four pages, 4 for five. instantiateItem returns
			// the fragment the adapter already holds for that position, or builds one through
			// getItem.
			final Fragment fragment = (Fragment) mAdapter.instantiateItem((ViewPager) findViewById(R.id.viewpager), size - 1);
			if (fragment instanceof ProfileMainFragment)
			{
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The isRegistered check avoids a second register, which greenrobot EventBus rejects with an
	 * exception. Registration lasts from onStart to onStop, so chat events reach the activity only
	 * while it is started.
	 */
	@Override protected void onStart()
	{
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override protected void onStop()
	{
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, not only in onCreate, so a missing session on return also leads
		// to SplashActivity.
		final GuidebaseUser user = UserSession.getInstance().getGuidebaseUser();
		if (user == null)
		{
			// Let Navigate Back to Main Screen
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
		else
		{
			requestUserProfile();
		}
	}

	/**
	 * Refreshes the session user from the server and sets the message indicator from its unread
	 * count.
	 */
	private void requestUserProfile()
	{
		Ballista.getInstance(this).requestMyProfile(new ResponseListener<GuidebaseUser>()
		{
			@Override public void onResponse(final GuidebaseUser user)
			{
				UserSession.getInstance().login(user);

				if (user.getUnread() > 0)
				{
					// Null when prepareUI did not run.
					if (mSlidingTabLayout != null)
					{
						mSlidingTabLayout.showMessageIndicator(true);
					}
				}
				else
				{
					if (mSlidingTabLayout != null)
					{
						mSlidingTabLayout.showMessageIndicator(false);
					}
				}
			}

			// Errors are ignored, so the indicator keeps its last state.
			@Override public void onError(final Object object)
			{
			}
		});
	}

	/**
	 * Runs on the main thread under the EventBus naming rule, so it may touch views. Any incoming
	 * ChatMessage turns the indicator on; only a profile refresh with zero unread turns it off.
	 */
	public void onEventMainThread(final ChatMessage chatMessage)
	{
		if (mSlidingTabLayout != null)
		{
			mSlidingTabLayout.showMessageIndicator(true);
		}
	}

	/**
	 * Stores the whole currency list, then replaces the saved default with the fresh entry of the
	 * same id. If that id is gone, the old default stays. Nothing is stored when the list is null.
	 */
	private void downloadCurrencies()
	{
		Ballista.getInstance(this).requestCurrencies(new ResponseListener<List<Currency>>()
		{
			@Override public void onResponse(final List<Currency> objects)
			{
				if (getBaseContext() != null && objects != null)
				{
					final CurrencyWrapper mWrapper = new CurrencyWrapper();
					mWrapper.setData(objects);

					CorePreferences.setCurrency(getBaseContext(), mWrapper);
					final Currency currency = CorePreferences.getDefaultCurrency(MainNavigationActivity.this);
					if (currency != null)
					{
						for (final Currency cur : objects)
						{
							if (cur.getId() == currency.getId())
							{
								CorePreferences.saveDefaultCurrency(MainNavigationActivity.this, cur);
								break;
							}
						}
					}
				}
			}

			@Override public void onError(Object object)
			{
			}
		});
	}
}
