package de.belsarex.nlc21cm21.objects.video;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One video of a group, read by Gson from the server's "elements" and stored by VideoItemDao.
 * groupId is not sent by the server; GetVideosAsyncTask sets it from the enclosing group.
 */
@Entity
public class VideoItem {

    @PrimaryKey
    @NonNull
    private String id;

    private String groupId;

    private String tstymp;

    private String title;

    private boolean share;

    private String description;

    private String videoSrc;

    private String imgSrc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTstymp() {
        return tstymp;
    }

    public void setTstymp(String tstymp) {
        this.tstymp = tstymp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * The name the downloaded file is stored under: the last path segment of videoSrc.
     */
    public String getFileName() {
        return videoSrc.substring(videoSrc.lastIndexOf('/') + 1);
    }
}
