/*
 * Id and display name of one select or filter option; unlike the area entity, it keeps Object's
 * toString.
 */
package com.bellevio;

/**
 * 下拉/筛选选项: id 和显示的名称
 */
public class CustomSelectEntity {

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
}
