package com.quavilor.tanda.itemlist;

/**
 * One row of the all records search. Layout type "1" is a day header (date only), type "2" an
 * event (time, name and result label). Rows under one header share its parentNum; hide folds a
 * header's rows.
 */
public class All_item {
    private String layoutType;
    private String date;
    private String name;
    private String result;
    private int parentNum;
    private boolean hide = false;

    public All_item(String layoutType, String date, int parentNum) {
        this.layoutType = layoutType;
        this.date = date;
        this.parentNum = parentNum;
    }

    public All_item(String layoutType, String date, String name, String result, int parentNum) {
        this.layoutType = layoutType;
        this.date = date;
        this.name = name;
        this.result = result;
        this.parentNum = parentNum;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    public int getParentNum() {
        return parentNum;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
