/*
 * Holds submit and update times that Gson maps from submit_time and update_time, and compares the
 * two.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public class OptionalStatus extends BaseModel {
    @SerializedName("submit_time")
    private Long submitTime;
    @SerializedName("update_time")
    private Long updateTime;

    public Long getSubmitTime() {
        return submitTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public boolean hasDifferenceInVerifiedData() {
        // True only when both times are present and the update is later. For example, submit 100
        // and update 150 gives true; equal or missing values give false.
        return updateTime != null && submitTime != null && updateTime > submitTime;
    }
}
