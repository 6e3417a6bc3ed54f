/*
 * Carries the login reply as Gson maps it: a public key, push topics, bottom-bar entries and a
 * navigation map, each read from the JSON key in its annotation.
 */
package de.belsarex.nlc21cm21.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class LoginDTO implements Serializable {

    /**
     * The hyphen in "public-key" is not legal in a Java name, so only the annotation links that
     * key to this field.
     */
    @SerializedName("public-key")
    private String publicKey;

    /**
     * Field name and JSON key differ; Gson reads the key push into this list.
     */
    @SerializedName("push")
    private ArrayList<String> topics;

    @SerializedName("bottombar")
    private ArrayList<NavMenuItem> bottomBar;

    @SerializedName("navigation")
    private Map<String,NavMenuItem> navigation;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }


    public ArrayList<NavMenuItem> getBottomBar() {
        return bottomBar;
    }

    public void setBottomBar(ArrayList<NavMenuItem> bottomBar) {
        this.bottomBar = bottomBar;
    }

    public Map<String, NavMenuItem> getNavigation() {
        return navigation;
    }

    public void setNavigation(Map<String, NavMenuItem> navigation) {
        this.navigation = navigation;
    }

    public ArrayList<String> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<String> topics) {
        this.topics = topics;
    }
}
