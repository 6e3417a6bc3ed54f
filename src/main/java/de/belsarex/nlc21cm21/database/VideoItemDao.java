/*
 * Declares the video item data operations: bulk and single inserts, single and bulk deletes, reads
 * of all items, of items by group id and of one item by id, plus a list of ids.
 */
package de.belsarex.nlc21cm21.database;

import de.belsarex.nlc21cm21.objects.video.VideoItem;

import java.util.ArrayList;
import java.util.List;

public interface VideoItemDao {

    void insertVideoList(ArrayList<VideoItem> videoItem);

    void insertVideo(VideoItem videoItem);

    void deleteVideo(VideoItem videoItem);

    void deleteAllVideos();

    List<VideoItem> getAllVideoItems();

    List<VideoItem> getVideosByGroupId(String groupId);

    VideoItem getVideoByID(String id);

    List<String> getListOfIDs();
}
