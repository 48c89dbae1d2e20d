/*
 * Supplies the pager of map cards from a list of MapsData. Each page shows the item's count and a
 * title that depends on the search type, and a tap on a page posts that item on the default
 * EventBus. Both addData and setSearchType end in notifyDataSetChanged, and getItemPosition makes
 * the pager rebuild every page after that.
 */
package com.welmedor.android.guidebase.search.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.search.MapsData;
import com.welmedor.android.guidebase.search.activity.LocationsSearchActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards under the search map, one per marker. A tap posts the card's MapsData, which opens its list of guides or tours.
 */
public class SearchGuidesMapPagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final List<MapsData> mDataSource = new ArrayList<>();
    /**
     * Defaults to the availability search, whose cards use the guides title; any other value gives
     * the tours title.
     */
    private int mSearchType = LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY;

    public SearchGuidesMapPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setSearchType(int searchType) {
        mSearchType = searchType;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current cards stay. Any other list, even an empty one,
     * replaces all of them.
     */
    public void addData(List<MapsData> data) {
        if (data != null) {
            mDataSource.clear();
            mDataSource.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Found by equals; returns -1 when the item is not among the current cards.
     */
    public int getItemIndex(MapsData data) {
        return mDataSource.indexOf(data);
    }

    public MapsData getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MapsData item = getItem(position);
        View view = mInflater.inflate(R.layout.view_search_map_card, container, false);
        ((TextView) view.findViewById(R.id.map_card_count)).setText(String.valueOf(item.getCount()));
        ((TextView) view.findViewById(R.id.map_card_title))
                .setText(mSearchType == LocationsSearchActivity.KEY_SEARCH_TYPE_AVAILABILITY ? R.string.guides_in_that_area : R.string.tours_in_that_area);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the MapsData instance that sat at this position when the page was built.
                EventBus.getDefault().post(item);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager drop and re-instantiate every page on each
     * notifyDataSetChanged, so pages that are already built also show new data or a new search
     * type.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
