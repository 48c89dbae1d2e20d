/*
 * Read-only record of a certificate path and a boolean status. The status has no setter and reads
 * false unless populated; toString prints both fields.
 */
package com.welmedor.android.guidebase.model.entities.rest.verification;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class Certificate extends BaseModel {

    private String path;
    private boolean status;

    public String getPath() {
        return path;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Certificate{" +
                "path='" + path + '\'' +
                ", status=" + status +
                '}';
    }
}
