/*
 * Holds a single work-item id string, which is null until it is set.
 */
package com.briroza.linjiang.modle;

public class WorkItem {

    private String workItemId;

    public String getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }
}
