package com.welmedor.android.guidebase.model.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the image list at construction; a null list throws NullPointerException.
 */
public class ImageWrapper implements Serializable
{
	final List<String> images;
	private final long tripId;

	public ImageWrapper(final long tripId, final List<String> images)
	{
		this.images = new ArrayList<>();
		this.tripId = tripId;
		this.images.addAll(images);
	}

	public List<String> getImages()
	{
		return images;
	}

	public long getTripId()
	{
		return tripId;
	}
}
