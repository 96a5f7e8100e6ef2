/*
 * Work branch with an id, a name, a logo string and its list of WorkClasses, all read through
 * getters; with no setter, the list stays null unless filled by reflection.
 */
package com.briroza.linjiang.modle;

import java.util.List;

public class WorkBranch {

    private String id;
    private String name;
    private String logo;
    private List<WorkClasses> bmWorkClasses;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public List<WorkClasses> getBmWorkClasses() {
        return bmWorkClasses;
    }
}
