/*
 * Wraps one data string, read-only through getData. No setter exists, so it stays null unless it
 * is filled from outside.
 */
package com.welmedor.android.guidebase.model.entities.rest.conversation;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class MessageData extends BaseModel {

    private String data;

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageData{" +
                "data='" + data + '\'' +
                '}';
    }
}
