/*
 * Keeps the app's shared state for the life of the process: server address and login values,
 * session and token, company and member data, attendance lists and a few UI flags. Activities
 * reach it by casting getApplication(), as MainActivity does, and read or replace each value
 * through a plain getter and setter. Nothing is written to storage, so every value returns to its
 * default when the process restarts. Getters hand out the stored object itself, so changing a
 * returned JSONArray or map changes the shared copy.
 */
package com.quavilor.tanda;

import android.app.Application;

import java.util.LinkedHashMap;

import org.json.JSONArray;

public class MyApplication extends Application {

    /**
     * String fields start empty rather than null, so early readers such as MainActivity's
     * Crashlytics setup get empty text until a setter runs.
     */
    private String token = "";
    private String errorJson = "";

    private String Ip = "";
    private String Port = "";
    private String Id ="";
    private String Pw ="";
    private String phone = "";

    /**
     * Fixed at 100 slots, each null until assigned.
     */
    private String[] allMember = new String[100];
    /**
     * The four lists start empty, so readers see zero entries until a setter replaces them.
     */
    private JSONArray attendJson = new JSONArray();
    private JSONArray absenceJson = new JSONArray();
    private JSONArray lateJson = new JSONArray();
    private JSONArray leaveJson = new JSONArray();

    /**
     * A LinkedHashMap keeps insertion order, so iterating it returns people in the order they were
     * added.
     */
    private LinkedHashMap<String, String> peopleDb = new LinkedHashMap<String, String>();
    private String companyName = "Example Corp";
    private int memberCount = 0;
    private boolean usePush = true;

    private String checkText = "전체";

    /**
     * These are Boolean wrappers, so their setters accept null; unboxing a null result from the
     * getter then throws NullPointerException.
     */
    private Boolean firstTime = true;

    private Boolean retry = false;

    /**
     * Starts at -1 until setPageHeight supplies a value.
     */
    private int pageHeight = -1;

    private String session = "";

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public Boolean getRetry() {
        return retry;
    }

    public void setRetry(Boolean retry) {
        this.retry = retry;
    }

    public Boolean getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(Boolean firstTime) {
        this.firstTime = firstTime;
    }

    public String getCheckText() {
        return checkText;
    }

    public void setCheckText(String checkText) {
        this.checkText = checkText;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the live map; setPeopleDb swaps the reference rather than copying entries.
     */
    public LinkedHashMap<String, String> getPeopleDb() {
        return peopleDb;
    }

    public void setPeopleDb(LinkedHashMap<String, String> peopleDb) {
        this.peopleDb = peopleDb;
    }

    public boolean isUsePush() {
        return usePush;
    }

    public void setUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public JSONArray getAttendJson() {
        return attendJson;
    }

    public void setAttendJson(JSONArray attendJson) {
        this.attendJson = attendJson;
    }

    public JSONArray getAbsenceJson() {
        return absenceJson;
    }

    public void setAbsenceJson(JSONArray absenceJson) {
        this.absenceJson = absenceJson;
    }

    public JSONArray getLateJson() {
        return lateJson;
    }

    public void setLateJson(JSONArray lateJson) {
        this.lateJson = lateJson;
    }

    public JSONArray getLeaveJson() {
        return leaveJson;
    }

    public void setLeaveJson(JSONArray leaveJson) {
        this.leaveJson = leaveJson;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getErrorJson() {
        return errorJson;
    }

    public void setErrorJson(String errorJson) {
        this.errorJson = errorJson;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String ip) {
        Ip = ip;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPw() {
        return Pw;
    }

    public void setPw(String pw) {
        Pw = pw;
    }
}
