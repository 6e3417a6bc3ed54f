/*
 * Holds one event as Gson builds it from a JSON object, each private field filled from the key
 * named in its @SerializedName annotation. Every value, startTime included, stays a string, so no
 * parsing or checking happens here. Getters and setters pass values through unchanged;
 * GetEventAsyncTask fills one from the server reply and compares its id with the id it asked for.
 */
package de.belsarex.nlc21cm21.objects;

import com.google.gson.annotations.SerializedName;

public class Event {

    /**
     * Must be present in the reply: GetEventAsyncTask compares it with the requested id before
     * returning the event.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("startTime")
    private String startTime;

    /**
     * Gson matches keys exactly, so this annotation must equal the server's key character for
     * character; renaming the Java field alone changes nothing.
     */
    @SerializedName("lr_eventtyp")
    private String lr_eventtyp;

    @SerializedName("lr_eventtext")
    private String lr_eventtext;

    @SerializedName("lr_webinarlink")
    private String lr_webinarlink;

    @SerializedName("lr_location")
    private String lr_location;

    @SerializedName("lr_street")
    private String lr_street;

    @SerializedName("lr_postal")
    private String lr_postal;

    @SerializedName("lr_city")
    private String lr_city;

    @SerializedName("lr_meetingid")
    private String lr_meetingid;

    /**
     * A key absent from the JSON leaves its field null, and no accessor here substitutes a
     * default.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLr_eventtyp() {
        return lr_eventtyp;
    }

    public void setLr_eventtyp(String lr_eventtyp) {
        this.lr_eventtyp = lr_eventtyp;
    }

    public String getLr_eventtext() {
        return lr_eventtext;
    }

    public void setLr_eventtext(String lr_eventtext) {
        this.lr_eventtext = lr_eventtext;
    }

    public String getLr_webinarlink() {
        return lr_webinarlink;
    }

    public void setLr_webinarlink(String lr_webinarlink) {
        this.lr_webinarlink = lr_webinarlink;
    }

    public String getLr_location() {
        return lr_location;
    }

    public void setLr_location(String lr_location) {
        this.lr_location = lr_location;
    }

    public String getLr_street() {
        return lr_street;
    }

    public void setLr_street(String lr_street) {
        this.lr_street = lr_street;
    }

    public String getLr_postal() {
        return lr_postal;
    }

    public void setLr_postal(String lr_postal) {
        this.lr_postal = lr_postal;
    }

    public String getLr_city() {
        return lr_city;
    }

    public void setLr_city(String lr_city) {
        this.lr_city = lr_city;
    }

    public String getLr_meetingid() {
        return lr_meetingid;
    }

    public void setLr_meetingid(String lr_meetingid) {
        this.lr_meetingid = lr_meetingid;
    }

}
