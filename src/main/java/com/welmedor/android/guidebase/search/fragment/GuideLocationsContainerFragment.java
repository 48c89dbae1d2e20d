/*
 * Shows a list of popular guide listings below two header tiles that open the "where" and "what"
 * search screens. prepareUi wires the tiles, pull-to-refresh and a list with one header row.
 * onActivityCreated and each swipe call prepareData, which fetches popular listings only when a
 * session user exists and hands them to the adapter. Tapping a listing row opens its guide's
 * profile. The refresh spinner is stopped on response, on error and in onStop.
 */
package com.welmedor.android.guidebase.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.UserType;
import com.welmedor.android.guidebase.model.entities.rest.profile.GuidebaseUser;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.profile.activity.ProfileActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhatActivity;
import com.welmedor.android.guidebase.search.activity.LocationsWhereActivity;
import com.welmedor.android.guidebase.search.adapter.GuideLocationsMainAdapter;

import java.util.List;

public class GuideLocationsContainerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout mHeaderWhereContainerView;
    private LinearLayout mHeaderWhatContainerView;

    /**
     * Holds only the listings; list positions run one higher because of the header row.
     */
    private GuideLocationsMainAdapter mGuideLocationsAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    public static GuideLocationsContainerFragment newInstance() {
        return new GuideLocationsContainerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_guide_locations_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepareUi is called explicitly, so the views are wired before onActivityCreated triggers
        // the first load.
        prepareUi(view);
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        mHeaderWhereContainerView = (LinearLayout) layoutView.findViewById(R.id.header_where_container);
        mHeaderWhereContainerView.setOnClickListener(this);

        mHeaderWhatContainerView = (LinearLayout) layoutView.findViewById(R.id.header_what_container);
        mHeaderWhatContainerView.setOnClickListener(this);

        mRefreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_to_refresh_view);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                prepareData();
            }
        });
        mGuideLocationsAdapter = new GuideLocationsMainAdapter(getActivity());
        ListView mListView = (ListView)layoutView.findViewById(R.id.adapter_view);
        // The list is passed as parent only for layout params. The header is added before
        // setAdapter, which older platform ListViews require.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_guide_listing_header, mListView, false);
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mGuideLocationsAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareData();
    }

    @Override
    protected void prepareData() {
        requestGuideListings();
    }

    @Override
    public void onClick(View v) {
        if (v == mHeaderWhereContainerView) {
            handleWhereContainerViewClick();
        } else if (v == mHeaderWhatContainerView) {
            handleWhatContainerViewClick();
        }
    }

    private void requestGuideListings() {
        GuidebaseUser user = UserSession.getInstance().getGuidebaseUser();
        // With no session user no request is sent and the adapter keeps whatever data it already
        // had.
        if (user != null) {
            Ballista.getInstance(getActivity()).getPopularListings(new ResponseListener<List<GuideAvailability>>() {
                @Override
                public void onResponse(List<GuideAvailability> data) {
                    // The response is dropped if the fragment has been detached in the meantime.
                    if (getActivity() != null) {
                        stopRefreshing();
                        mGuideLocationsAdapter.setData(data);
                    }
                }

                @Override
                public void onError(Object error) {
                    stopRefreshing();
                    VolleyErrorHelper.handleErrorWithToast(error, getActivity());
                }
            });
        }
    }

    private void handleWhatContainerViewClick() {
        Intent intent = LocationsWhatActivity.getLaunchIntent(getActivity(), true, null, false, true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
    }

    private void handleWhereContainerViewClick() {
        Intent intent = LocationsWhereActivity.getLaunchIntent(getActivity(), true, true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.translate_down_in, R.anim.stay);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header row and is ignored. Position 3, for example, maps to adapter
        // item 2, whose guide id selects the profile.
        if (position != 0) {
            int mUserId = mGuideLocationsAdapter.getItem(position - 1).getGuide().getId();
            ProfileActivity.showGuideProfile(getActivity(), mUserId, UserType.GUIDE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the spinner so it is not still spinning when the screen is shown again.
        stopRefreshing();
    }

    private void stopRefreshing() {
        // mRefreshLayout stays null until prepareUi runs, so this check also covers calls made
        // before the view exists.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

}
