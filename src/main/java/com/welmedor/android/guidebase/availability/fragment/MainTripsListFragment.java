/*
 * Shows the popular trips in a list: prepareUi creates the adapter and wires the ListView,
 * prepareData then requests the trips once through Ballista and adds them to that adapter, and
 * tapping a row opens the trip's details for its guide.
 */
package com.welmedor.android.guidebase.availability.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.availability.adapter.PopularTripsListAdapter;
import com.welmedor.android.guidebase.base.fragment.BaseFragment;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideAvailability;
import com.welmedor.android.guidebase.search.activity.GuideListingDetailsActivity;

import java.util.List;

/**
 * "Trips" tab: the popular trips of all guides.
 */
public class MainTripsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PopularTripsListAdapter mAdapter;

    public static MainTripsListFragment getInstance() {
        return new MainTripsListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_trips_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepareUi must run first because the response callback writes into mAdapter, which
        // prepareUi creates.
        prepareUi(view);
        prepareData();
    }

    @Override
    protected void prepareUi(@NonNull View layoutView) {
        ListView listView = (ListView) layoutView.findViewById(R.id.main_trips_list);
        // A new adapter is made per view, so a recreated view starts empty and is refilled by the
        // following prepareData.
        mAdapter = new PopularTripsListAdapter(getActivity());
        mAdapter.setIsPopular(true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void prepareData() {
        Ballista.getInstance(getActivity()).getPopularTrips(new ResponseListener<List<GuideAvailability>>() {
            @Override
            public void onResponse(List<GuideAvailability> data) {
                // The response can arrive after the fragment has left its activity; it is then
                // dropped instead of touching the detached list.
                if (getActivity() != null) {
                    mAdapter.addData(data);
                }
            }

            @Override
            public void onError(Object error) {
                // Errors surface as a toast through VolleyErrorHelper; the list keeps what it had.
                VolleyErrorHelper.handleErrorWithToast(error, getActivity());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GuideAvailability item = mAdapter.getItem(position);
        // The details page gets both the trip id and the id of the guide who offers it.
        GuideListingDetailsActivity.startActivityTripDetails(getActivity(), item.getId(), item.getGuide().getId());
    }
}
