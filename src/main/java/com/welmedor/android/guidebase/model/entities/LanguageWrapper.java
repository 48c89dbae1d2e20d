package com.welmedor.android.guidebase.model.entities;

import com.welmedor.android.guidebase.model.base.BaseModel;

/**
 * Equality and hash use shortName, name and nativeName only. Two wrappers that differ only in
 * selected or checkable are equal. checkable starts true.
 */
public class LanguageWrapper extends BaseModel
{
	private final String shortName;
	private final String name;
	private final String nativeName;
	private boolean selected;
	private boolean checkable = true;

	public LanguageWrapper(final String shortName, final String name, final String nativeName)
	{
		this.shortName = shortName;
		this.name = name;
		this.nativeName = nativeName;
	}

	public String getShortName()
	{
		return shortName;
	}

	public String getName()
	{
		return name;
	}

	public String getNativeName()
	{
		return nativeName;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isCheckable()
	{
		return checkable;
	}

	public void setCheckable(final boolean checkable)
	{
		this.checkable = checkable;
	}

	@Override
	public String toString()
	{
		return "LanguageWrapper{" +
				"shortName='" + shortName + '\'' +
				", Name='" + name + '\'' +
				", nativeName='" + nativeName + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LanguageWrapper that = (LanguageWrapper) o;

		if (shortName != null ? !shortName.equals(that.shortName) : that.shortName != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		return !(nativeName != null ? !nativeName.equals(that.nativeName) : that.nativeName != null);

	}

	@Override
	public int hashCode()
	{
		// Null fields count as 0, so three null fields hash to 0. Otherwise the result is 31 * (31
		// * h(shortName) + h(name)) + h(nativeName).
		int result = shortName != null ? shortName.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (nativeName != null ? nativeName.hashCode() : 0);
		return result;
	}
}
