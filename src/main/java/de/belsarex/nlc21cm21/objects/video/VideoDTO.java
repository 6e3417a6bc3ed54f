package de.belsarex.nlc21cm21.objects.video;

import java.util.ArrayList;

/**
 * One entry of the server's content list: its video groups.
 */
public class VideoDTO {

    private ArrayList<VideoGroup> groups;

    public ArrayList<VideoGroup> getGroups() {
        return groups;
    }
}
