/*
 * Declares four VideoGroup operations: insert a list, delete every row, read all rows, and fetch
 * one by its id.
 */
package de.belsarex.nlc21cm21.database;

import de.belsarex.nlc21cm21.objects.video.VideoGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage operations for VideoGroup records.
 */
public interface VideoGroupDao {

    void insertVideoGroupList(ArrayList<VideoGroup> videoGroup);

    void deleteAllVideoGroups();

    List<VideoGroup> getAllVideoGroups();

    VideoGroup getVideoGroupById(String id);
}
