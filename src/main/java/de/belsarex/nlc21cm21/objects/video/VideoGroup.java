/*
 * Room entity and Gson target in one class. Gson fills every field from a group of the server's
 * content list, including the nested elements. Room stores the text fields as columns of its table
 * and skips elements. Every value is kept as the text the server sends, and nothing here parses or
 * checks it.
 */
package de.belsarex.nlc21cm21.objects.video;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A group of videos, read by Gson from the server's "groups" and stored by VideoGroupDao. Its
 * videos come in "elements", which are stored as VideoItems of their own.
 */
@Entity
public class VideoGroup {

    /**
     * Room requires the primary key to be non-null, so a group whose JSON has no id cannot be
     * stored.
     */
    @PrimaryKey
    @NonNull
    private String id;

    private String pid;

    private String sorting;

    private String tstamp;

    private String title;

    private String language;

    private String type;

    private String videoSrc;

    private String imgSrc;

    private String imgSize;

    private String iconSrc;

    private String text;

    private String description;

    private String published;

    /**
     * The JSON key is a Java keyword, so the field needs another name. Room names its column after
     * the field, _protected, not after the JSON key.
     */
    @SerializedName("protected")
    private String _protected;

    /**
     * A single text value stored as its own column; unlike VideoDTO.groups, it is not a list of
     * groups.
     */
    private String groups;

    private String limit_startpoint;

    private String alias;

    private String share;

    /**
     * Room skips this list, so a group read back from the database has null elements. Only Gson
     * fills it, since the class has no setter for it.
     */
    @Ignore
    private ArrayList<VideoItem> elements;

    /**
     * Room reads and writes the private fields through these getter and setter pairs, which is why
     * every stored field has both.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSorting() {
        return sorting;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public String getTstamp() {
        return tstamp;
    }

    public void setTstamp(String tstamp) {
        this.tstamp = tstamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public void setVideoSrc(String videoSrc) {
        this.videoSrc = videoSrc;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getImgSize() {
        return imgSize;
    }

    public void setImgSize(String imgSize) {
        this.imgSize = imgSize;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String get_protected() {
        return _protected;
    }

    public void set_protected(String _protected) {
        this._protected = _protected;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getLimit_startpoint() {
        return limit_startpoint;
    }

    public void setLimit_startpoint(String limit_startpoint) {
        this.limit_startpoint = limit_startpoint;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    /**
     * Null when the group came from Room or when the JSON had no elements, so callers must check
     * before iterating.
     */
    public ArrayList<VideoItem> getElements() {
        return elements;
    }
}
