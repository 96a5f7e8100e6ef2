/*
 * Wrapper whose objValue holds the list of WorkBranch entries, read only.
 */
package com.briroza.linjiang.modle;

import java.util.List;

public class WorkBranchBean {

    private List<WorkBranch> objValue;

    public List<WorkBranch> getObjValue() {
        return objValue;
    }
}
