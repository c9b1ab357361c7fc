/*
 * Id and name of an area; toString returns the name, so adapters and pickers show it directly.
 */
package com.bellevio;

/**
 * 地区 / 片区 (选择器显示 toString, 即名称)
 */
public class AreaEntitys {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns null when no name was set.
        return name;
    }
}
