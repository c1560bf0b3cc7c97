package com.quavilor.tanda.itemlist;

/**
 * One row of the daily search. Layout type "1" is a day header (date only), type "2" a member's
 * day (name, in, out and work time). Rows under one header share its parentNum; hide folds a
 * header's rows.
 */
public class Daily_item {
    private String layoutType;
    private String date;
    private String name;
    private String startTime;
    private String endTime;
    private String workTime;
    private int parentNum;
    private boolean hide = false;

    public Daily_item(String layoutType, String date, int parentNum) {
        this.layoutType = layoutType;
        this.date = date;
        this.parentNum = parentNum;
    }

    public Daily_item(String layoutType, String name, String startTime, String endTime, String workTime, int parentNum) {
        this.layoutType = layoutType;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.workTime = workTime;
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

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getWorkTime() {
        return workTime;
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
