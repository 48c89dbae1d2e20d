package com.welmedor.android.guidebase.model.base;

import java.util.ArrayList;
import java.util.List;

public class ListWrapper<T> extends BaseModel
{
	private final List<T> mDataSource;

	/**
	 * Copies the given list, so later changes to it do not show here. A null list throws
	 * NullPointerException.
	 */
	public ListWrapper(final List<T> data)
	{
		mDataSource = new ArrayList<>();

		mDataSource.clear();
		mDataSource.addAll(data);
	}

	public List<T> getData()
	{
		return mDataSource;
	}
}
