/*
 * Read-only holder for one connection type string, which may be null; toString quotes it and
 * prints 'null' when unset.
 */
package com.welmedor.android.guidebase.model.entities.rest.settings.policy;

import com.welmedor.android.guidebase.model.base.BaseModel;

public class TypeOfConnection extends BaseModel {

    private String type;

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TypeOfConnection{" +
                "type='" + type + '\'' +
                '}';
    }
}
