/*
 * Wraps a Channel under data and reduces it to the channel's name, with toString printing the
 * wrapped object.
 */
package com.welmedor.android.guidebase.model.entities.rest.profile.routes;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ChannelWrap extends BaseModel {
    private Channel data;

    @Override
    public String toString() {
        return "ChannelWrap{" +
                "data=" + data +
                '}';
    }

    public String getChannel() {
        // Returns an empty string, never null, when either the Channel or its name is missing.
        return data != null && data.getName() != null? data.getName(): "";
    }
}
