/*
 * Wraps a list of Worker entries under objValue, which is null until it is set.
 */
package com.briroza.linjiang.modle;

import java.util.List;

public class Workers {

    private List<Worker> objValue;

    public List<Worker> getObjValue() {
        return objValue;
    }

    public void setObjValue(List<Worker> objValue) {
        this.objValue = objValue;
    }
}
