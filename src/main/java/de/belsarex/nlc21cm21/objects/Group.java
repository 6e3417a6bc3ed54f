package de.belsarex.nlc21cm21.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for a Group
 */
public class Group {
    private String id;
    private String title;
    private List<Contact> contacts;

    /**
     * Group - Constructor
     * @param id String - ID for the group
     */
    public Group(String id){
        this.id = id;
        this.title = null;
        // Both constructors create the list, so contacts is never null here and a new group counts
        // 0.
        this.contacts = new ArrayList<Contact>();
    }

    /**
     * Group - Constructor
     * @param id String - ID for the group
     * @param title String - Title for the group
     */
    public Group(String id, String title){
        this.id = id;
        this.title = title;
        this.contacts = new ArrayList<Contact>();
    }

    /**
     * Get the ID for the group
     * @return String - group-id
     */
    public String getId(){
        return this.id;
    }

    /**
     * Get the title for the group
     * @return String - group-title
     */
    public String getTitle(){
        return this.title;
    }

    /**
     * Add a contact to the group
     * @param contact Contact
     */
    public void addContact(Contact contact){
        contacts.add(contact);
    }

    /**
     * Get all contacts from the group
     * @return Contact-List
     */
    public List<Contact> getContacts(){
        // Returns the live list, not a copy, so changes made through it change the group.
        return contacts;
    }

    /**
     * Get the number of contacts
     * @return int - number of contacts
     */
    public int getContactCount(){
        if (contacts != null){
            return this.contacts.size();
        }
        return 0;
    }
}
