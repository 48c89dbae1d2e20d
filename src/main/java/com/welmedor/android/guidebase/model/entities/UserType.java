package com.welmedor.android.guidebase.model.entities;

/**
 * Only GUIDE gets the calendar tab; NONE gets explorer tabs.
 */
public enum UserType
{
	GUIDE,
	EXPLORER,
	NONE
}
