/*
 * Income verification entry: a numeric id and a data string, both settable, plus a status flag
 * that has only a getter and so reads false unless populated. toString prints all three, quoting
 * the data string.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Income extends BaseModel {

    /**
     * Reads 0 until setId is called.
     */
    private int id;
    private String data;
    private boolean status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Income{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", status=" + status +
                '}';
    }
}
