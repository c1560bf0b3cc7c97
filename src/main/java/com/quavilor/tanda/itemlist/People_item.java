package com.quavilor.tanda.itemlist;

/**
 * One day of the chosen member in the people search: date, in, out and work time.
 */
public class People_item {
    private String layoutType;
    private String date;
    private String startTime;
    private String endTime;
    private String workTime;

    public People_item(String layoutType, String date, String startTime, String endTime, String workTime) {
        this.layoutType = layoutType;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.workTime = workTime;
    }

    public String getDate() {
        return date;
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
}
