package de.belsarex.nlc21cm21.objects;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One report of the social list, read by Gson and stored by ReportDao. type is the list it
 * belongs to, sbtype its content: "video" (videoSrc, with a preview) or "image" (compositSrc).
 */
@Entity
public class Report {

    @PrimaryKey
    @NonNull
    private String id;

    private String boostid;

    private String type;

    private String sbtype;

    private String title;

    private String description;

    private String preview;

    private String compositSrc;

    private String videoSrc;

    private String shareLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoostid() {
        return boostid;
    }

    public void setBoostid(String boostid) {
        this.boostid = boostid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSbtype() {
        return sbtype;
    }

    public void setSbtype(String sbtype) {
        this.sbtype = sbtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getCompositSrc() {
        return compositSrc;
    }

    public void setCompositSrc(String compositSrc) {
        this.compositSrc = compositSrc;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public void setVideoSrc(String videoSrc) {
        this.videoSrc = videoSrc;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * The name the downloaded content is stored under: the last path segment of videoSrc for a
     * video, of compositSrc otherwise.
     */
    public String getFileName() {
        String src = "video".equals(sbtype) ? videoSrc : compositSrc;
        return src.substring(src.lastIndexOf('/') + 1);
    }
}
