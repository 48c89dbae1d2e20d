/*
 * Carries a single status string with no getter, so its value can be read only through toString.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class ConversationStatusResponse extends BaseModel {

    private String status;

    @Override
    public String toString() {
        return "ConversationStatusResponse{" +
                "status='" + status + '\'' +
                '}';
    }
}
