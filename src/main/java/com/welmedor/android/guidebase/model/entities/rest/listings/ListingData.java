/*
 * Holds one listing's details, which are the listing's own fields plus its location, activities,
 * currency, images and guide, with a getter and setter for each. Beyond plain access, three
 * helpers turn nested objects into display strings. Each helper falls back to the literal "empty"
 * when the nested guide or image data is absent, so callers get a String back instead of a null
 * check. The rate value lives in the daily_rate field but is reached only through getRate and
 * setRate.
 */
package com.welmedor.android.guidebase.model.entities.rest.listings;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.welmedor.android.guidebase.model.entities.rest.SportActivity;
import com.welmedor.android.guidebase.model.entities.rest.search.CurrencyInfo;
import com.welmedor.android.guidebase.model.entities.rest.search.GuideShortInfo;

import java.util.List;

public class ListingData extends BaseModel {
	private int id;
	private String type;
	private String name;
	private String description;

	private ListingLocation location;
	private String date_from;
	private String date_to;
	private List<SportActivity> activities;
	private CurrencyInfo currency;
	private int places;
	private int taken;
	/**
	 * Kept as a String rather than a boolean, so any check on it compares text.
	 */
	private String active;
	private int package_price;

	private ListingImages images;

	/**
	 * Stored as a whole number, and no unit is fixed anywhere in this class.
	 */
	private int radius;

	/**
	 * Read and written only through getRate and setRate, and toString prints it under the label
	 * rate.
	 */
	private String daily_rate;

	private GuideShortInfo guide;

	/**
	 * Leaves every field at its default: 0 for the int fields and null for the rest. The image and
	 * guide helpers below then return "empty".
	 */
	public ListingData() {
	}

	/**
	 * Sets only the id, so this creates a listing that is identified but otherwise empty.
	 */
	public ListingData(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ListingLocation getLocation() {
		return location;
	}

	public void setLocation(ListingLocation location) {
		this.location = location;
	}

	public String getDate_from() {
		return date_from;
	}

	public void setDate_from(String date_from) {
		this.date_from = date_from;
	}

	public String getDate_to() {
		return date_to;
	}

	public void setDate_to(String date_to) {
		this.date_to = date_to;
	}

	public List<SportActivity> getActivities() {
		return activities;
	}

	public void setActivities(List<SportActivity> activities) {
		this.activities = activities;
	}

	public CurrencyInfo getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyInfo currency) {
		this.currency = currency;
	}

	public int getPlaces() {
		return places;
	}

	public void setPlaces(int places) {
		this.places = places;
	}

	public int getTaken() {
		return taken;
	}

	public void setTaken(int taken) {
		this.taken = taken;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public int getPackage_price() {
		return package_price;
	}

	public void setPackage_price(int package_price) {
		this.package_price = package_price;
	}

	public ListingImages getImages() {
		return images;
	}

	public void setImages(ListingImages images) {
		this.images = images;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Returns daily_rate unchanged, which may be null if nothing set it.
	 */
	public String getRate() {
		return daily_rate;
	}

	public void setRate(String rate) {
		this.daily_rate = rate;
	}

	@Override
	public String toString() {
		return "ListingData{" +
				"id=" + id +
				", type='" + type + '\'' +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", location=" + location +
				", date_from='" + date_from + '\'' +
				", date_to='" + date_to + '\'' +
				", activities=" + activities +
				", currency=" + currency +
				", places=" + places +
				", taken=" + taken +
				", active='" + active + '\'' +
				", package_price=" + package_price +
				", images=" + images +
				", radius=" + radius +
				", rate='" + daily_rate + '\'' +
				'}';
	}

	public GuideShortInfo getGuide() {
		return guide;
	}

	public void setGuide(GuideShortInfo guide) {
		this.guide = guide;
	}

	/**
	 * Returns "empty" when there is no guide. Otherwise it returns whatever the guide reports,
	 * which may itself be null.
	 */
	public String getGuideImage() {
		return guide == null ? "empty" : guide.getImage();
	}

	/**
	 * Follows the same fallback rule as getGuideImage, but reads the guide's thumbnail instead.
	 */
	public String getThumbnail() {
		return guide == null ? "empty" : guide.getThumbnail();
	}

	/**
	 * Builds a URL-like string from the images block: its path followed by the name of the first
	 * image in its list.
	 */
	public String getFirstImage() {
		if (images == null) {
			// A missing images block and an empty image list both give the same "empty" result.
			return "empty";
		}

		final String path = images.getPath();
		final List<ImageData> imageDatas = images.getData();
		// For example, a path of "img/" and a first entry named "a.jpg" give "img/a.jpg". A null
		// path gives "nulla.jpg", because String.format prints null as text.
		return imageDatas == null || imageDatas.isEmpty() ?
				"empty" :
				String.format("%s%s", path, imageDatas.get(0).getName());
	}
}
