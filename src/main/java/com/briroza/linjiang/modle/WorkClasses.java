/*
 * Work class with an id and a name, both read through getters.
 */
package com.briroza.linjiang.modle;

public class WorkClasses {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
