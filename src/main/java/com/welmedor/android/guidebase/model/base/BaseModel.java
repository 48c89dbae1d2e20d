package com.welmedor.android.guidebase.model.base;

import java.io.Serializable;

/**
 * Subclasses inherit Serializable, so their fields must also be serializable.
 */
public abstract class BaseModel implements Serializable
{
}
