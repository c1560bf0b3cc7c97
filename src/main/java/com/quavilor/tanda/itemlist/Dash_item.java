package com.quavilor.tanda.itemlist;

/**
 * One name in a dashboard list. Layout type "1" also carries a time, type "2" (absence) only the
 * name.
 */
public class Dash_item {
    private String layoutType;
    private String name;
    private String date;

    public Dash_item(String layoutType, String name) {
        this.layoutType = layoutType;
        this.name = name;
    }

    public Dash_item(String layoutType, String name, String date) {
        this.layoutType = layoutType;
        this.name = name;
        this.date = date;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
