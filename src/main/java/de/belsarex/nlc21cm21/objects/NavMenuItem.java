package de.belsarex.nlc21cm21.objects;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of the login's navigation or bottom bar, read by Gson. action_type names the screen
 * that MainActivity opens, action_value its parameter.
 */
public class NavMenuItem implements Serializable {

    private String title;

    private String icon_url;

    private Map<String, NavMenuItem> subitems;

    private String action_type;

    private String action_value;

    public String getTitle() {
        return title;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public Map<String, NavMenuItem> getSubitems() {
        return subitems;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getAction_value() {
        return action_value;
    }
}
