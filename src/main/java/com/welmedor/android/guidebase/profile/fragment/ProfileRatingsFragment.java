/*
 * Shows a user's reviews in a list under a sticky profile header. The user arrives serialized in
 * the arguments and is read back in onCreate. bindData then sets up the header, the rating bar and
 * an adapter before requesting the reviews, and the response appends them to the adapter and shows
 * their count. The header height, its animator and the title depend on whether the host activity
 * is ProfileActivity.
 */
package com.welmedor.android.guidebase.profile.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.sticky.header.StikkyHeaderBuilder;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.profile.Review;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.profile.adapter.UserRatingsAdapter;
import com.welmedor.android.guidebase.profile.animator.UserBaseHeaderAnimator;
import com.welmedor.android.guidebase.profile.animator.UserRatingHeaderAnimator;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.io.Serializable;
import java.util.List;

public class ProfileRatingsFragment extends AbstractProfileFragment implements AdapterView.OnItemClickListener {

	private ObservableListView mListView;

	private UserRatingsAdapter mAdapter;

	public static BaseFragment getInstance(@NonNull GuidebaseUser user) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_GUIDEBASE_USER, user);

		final ProfileRatingsFragment fragment = new ProfileRatingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Anything other than a GuidebaseUser under the key leaves mGuidebaseUser unset, and
		// bindData then skips the list setup and the request.
		if (args != null && args.containsKey(KEY_GUIDEBASE_USER)) {
			Serializable serializable = args.getSerializable(KEY_GUIDEBASE_USER);
			if (serializable instanceof GuidebaseUser) {
				mGuidebaseUser = (GuidebaseUser) serializable;
			}
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_guide_ratings;
	}

	@Override
	public void bindUi(@NonNull View layoutView) {
		TypefaceTextView mEditProfileTxt = (TypefaceTextView) layoutView.findViewById(R.id.content_edit_profile);

		// INVISIBLE rather than GONE, so the edit link keeps its layout space.
		mEditProfileTxt.setVisibility(View.INVISIBLE);
		mListView = (ObservableListView) layoutView.findViewById(R.id.ratings_listview);
		mListView.setOnItemClickListener(this);
		// The fragment itself receives the scroll events; it inherits the callback methods from
		// AbstractProfileFragment.
		mListView.setScrollViewCallbacks(this);
	}

	@Override
	public void bindData() {
		boolean fromProfileActivity = getActivity() instanceof ProfileActivity;
		setTitle(fromProfileActivity ? R.string.rating : R.string.empty_string);

		float headerDimSize = getResources().getDimension(R.dimen.toolbar_height);
		// Inside ProfileActivity the header collapses no lower than the toolbar height and uses
		// UserRatingHeaderAnimator; elsewhere it can collapse to 0 and uses
		// UserBaseHeaderAnimator.
		StikkyHeaderBuilder.stickTo(mListView)
				.setHeader(R.id.profile_user_header_view, (ViewGroup) getView())
				.minHeightHeader(fromProfileActivity ? (int) headerDimSize : 0)
				.animator(!fromProfileActivity ? new UserBaseHeaderAnimator() : new UserRatingHeaderAnimator())
				.build();

		if (mGuidebaseUser != null) {
			mAdapter = new UserRatingsAdapter(getActivity());
			mListView.setAdapter(mAdapter);

			// A zero from getReviews shows a full five stars, and any other value is shown as it
			// is, so 3 gives three stars.
			mHeaderRatingBar.setRating(mGuidebaseUser.getReviews() == 0 ? 5 : mGuidebaseUser.getReviews());

			// The adapter is attached before the request so that the response has a place to
			// append to.
			requestUserReviews(mGuidebaseUser.getId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void requestUserReviews(long userId) {

		final ResponseListener<List<Review>> mResponseListener = new ResponseListener<List<Review>>() {
			@Override
			public void onResponse(List<Review> data) {
				if (getActivity() == null) {
					return;
				}
				// The count is the size of this response's list, so 12 reviews fill the string
				// with "12"; the same list is then appended to the adapter.
				mHeaderRatingBarTxt.setText(getString(R.string.reviews_num, String.valueOf(data.size())));
				mAdapter.addDataSource(data);
			}

			@Override
			public void onError(Object error) {
				VolleyErrorHelper.handleErrorWithToast(error, getActivity());
			}
		};

		Ballista.getInstance(getActivity()).getUserReviews(userId, mResponseListener);
	}

}
