/*
 * Reads the device's contacts and contact groups through the ContentResolver into Contact and
 * Group objects, and marks alphabet section headers on them. loadAllContacts, called from the
 * constructor, first runs a name query that decides which raw contacts exist. It then runs one
 * query per detail kind (birthday, phone, email, IM, address), and each only fills contacts still
 * held in a map keyed by raw contact id. Groups are then loaded, filled with per-group copies of
 * those contacts and dropped when empty, and findSection is run letter by letter over each group's
 * list and over the full list.
 */
package de.belsarex.nlc21cm21.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import de.belsarex.nlc21cm21.objects.Contact;
import de.belsarex.nlc21cm21.objects.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyContactProvider {

    /**
     * Both lists are replaced with new instances on every loadAllContacts call, so list references
     * obtained earlier from the getters keep the old data.
     */
    private List<Group> groups = null;
    private List<Contact> contacts = null;
    private Context context;
    /**
     * Per-list flag for findSection: once a contact without a last name has been given the "#"
     * header, no further contact in the same list gets it, so it must be cleared before each
     * list's letter pass.
     */
    private boolean findNoLastname = false;

    /**
     * Loading happens right here, so constructing this object runs every contact and group query
     * on the calling thread.
     */
    public MyContactProvider(Context context) {
        this.context = context;
        loadAllContacts();
    }

    public void loadAllContacts() {

        // Keyed by RAW_CONTACT_ID so the detail queries below, whose rows carry only the raw
        // contact id, can find the Contact built from the name row.
        Map<String, Contact> contactMap;
        // LinkedHashMap keeps groups in the order the title-sorted query returns them, and that
        // order carries over into the groups list.
        Map<String, Group> groupMap = new LinkedHashMap<>();

        groups = new ArrayList<>();
        contactMap = new HashMap<>();
        contacts = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();
        // Contact name
        String[] projectionName = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.Data.RAW_CONTACT_ID
        };

        // Every Data query except the group membership one is limited to rows in visible groups
        // and to one MIME type, so each cursor holds exactly one kind of detail.
        String selectionName = ContactsContract.Data.IN_VISIBLE_GROUP + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        String[] selectionNameArgs = {"1", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

        // Sorted by family name so contacts are appended to the list in last-name order, which
        // findSection needs to put each letter header on the first contact of that letter.
        Cursor cName = cr.query(ContactsContract.Data.CONTENT_URI, projectionName, selectionName, selectionNameArgs, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME + " ASC");
        while (cName.moveToNext()) {
            int i = 0;
            // The Contact keeps this Data row _ID, not the raw contact id that is used as the map
            // key.
            String id = cName.getString(i++);
            String firstname = cName.getString(i++);
            String lastname = cName.getString(i++);
            String raw_contact_id = cName.getString(i++);

            Contact contact = contactMap.get(raw_contact_id);

            // A second name row for the same raw contact reuses the existing Contact and
            // overwrites its names.
            if (contact == null) {
                contact = new Contact(id);
                contactMap.put(raw_contact_id, contact);
                contacts.add(contact);
            }

            contact.setFirstname(firstname);
            contact.setLastname(lastname);

            // Contacts for which hasName reports false are dropped from both the map and the list,
            // so no later detail or group row can attach to them.
            if (!contact.hasName()) {
                contactMap.remove(raw_contact_id);
                contacts.remove(contact);
            }
        }
        cName.close();

        // Birthday
        String[] projectionBirthday = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.TYPE,
                ContactsContract.CommonDataKinds.Event.START_DATE
        };
        String selectionBirthday = ContactsContract.Data.IN_VISIBLE_GROUP + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionBirthdayArgs = {"1", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

        Cursor cBirthday = cr.query(ContactsContract.Data.CONTENT_URI, projectionBirthday, selectionBirthday, selectionBirthdayArgs, null);
        while (cBirthday.moveToNext()) {
            int i = 0;
            String raw_contact_id = cBirthday.getString(i++);
            int type = cBirthday.getInt(i++);
            String birthday = cBirthday.getString(i++);

            Contact contact = contactMap.get(raw_contact_id);

            // Rows whose raw contact was never added or was dropped find no map entry and are
            // ignored; the same lookup guards every detail pass below.
            if (contact != null) {
                // Only birthday events are stored; other event types are skipped.
                if (ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY == type) {
                    contact.setBirthday(birthday);
                }

                // From here on a failed hasName check removes the raw contact only from the map,
                // so later passes skip it while it stays in contacts.
                if (!contact.hasName()) {
                    contactMap.remove(raw_contact_id);
                }
            }
        }
        cBirthday.close();

        // Phone
        String[] projectionPhone = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        String selectionPhone = ContactsContract.Data.IN_VISIBLE_GROUP + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionPhoneArgs = {"1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

        Cursor cPhone = cr.query(ContactsContract.Data.CONTENT_URI, projectionPhone, selectionPhone, selectionPhoneArgs, null);
        while (cPhone.moveToNext()) {
            int i = 0;
            String raw_contact_id = cPhone.getString(i++);
            String value = cPhone.getString(i++);
            Contact contact = contactMap.get(raw_contact_id);

            if (contact != null) {
                contact.setPhone(value);
                if (!contact.hasName()) {
                    contactMap.remove(raw_contact_id);
                }
            }
        }
        cPhone.close();

        // Email
        String[] projectionEmail = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
        };
        String selectionEmail = ContactsContract.Data.IN_VISIBLE_GROUP + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionEmailArgs = {"1", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

        Cursor cEmail = cr.query(ContactsContract.Data.CONTENT_URI, projectionEmail, selectionEmail, selectionEmailArgs, null);
        while (cEmail.moveToNext()) {
            int i = 0;
            String raw_contact_id = cEmail.getString(i++);
            String value = cEmail.getString(i++);
            Contact contact = contactMap.get(raw_contact_id);

            if (contact != null) {
                contact.setEmail(value);
                if (!contact.hasName()) {
                    contactMap.remove(raw_contact_id);
                }
            }
        }
        cEmail.close();

        // IM
        String[] projectionIm = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA1
        };
        String selectionIm = ContactsContract.Data.IN_VISIBLE_GROUP + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionImArgs = {"1", ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};

        Cursor cIm = cr.query(ContactsContract.Data.CONTENT_URI, projectionIm, selectionIm, selectionImArgs, null);
        while (cIm.moveToNext()) {
            int i = 0;
            String raw_contact_id = cIm.getString(i++);
            int protocol = cIm.getInt(i++);
            String value = cIm.getString(i++);

            Contact contact = contactMap.get(raw_contact_id);

            if (contact != null) {
                // Only IM rows whose second projected column equals PROTOCOL_SKYPE are kept as the
                // Skype value.
                if (ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE == protocol) {
                    contact.setSkype(value);
                }
                if (!contact.hasName()) {
                    contactMap.remove(raw_contact_id);
                }
            }
        }
        cIm.close();

        // Address
        String[] projectionAddress = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
        };
        String selectionAddress = ContactsContract.Data.IN_VISIBLE_GROUP + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionAddressArgs = {"1", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

        Cursor cAddress = cr.query(ContactsContract.Data.CONTENT_URI, projectionAddress, selectionAddress, selectionAddressArgs, null);
        while (cAddress.moveToNext()) {
            int i = 0;
            String raw_contact_id = cAddress.getString(i++);
            String street = cAddress.getString(i++);
            String postalcode = cAddress.getString(i++);
            String city = cAddress.getString(i++);
            String country = cAddress.getString(i++);

            Contact contact = contactMap.get(raw_contact_id);

            if (contact != null) {
                // All four address parts are set from the same row, so the stored street,
                // postcode, city and country belong together.
                contact.setStreet(street);
                contact.setPostalcode(postalcode);
                contact.setCity(city);
                contact.setCountry(country);
                if (!contact.hasName()) {
                    contactMap.remove(raw_contact_id);
                }
            }
        }
        cAddress.close();

        // Groups
        String[] projectGroups = new String[]{
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE
        };

        String sortOrderGroup = ContactsContract.Groups.TITLE + " ASC";
        // Queries all groups without a visibility filter; when two rows share an _ID, the first
        // one is kept.
        Cursor cGroups = cr.query(ContactsContract.Groups.CONTENT_URI, projectGroups, null, null, sortOrderGroup);
        // get group_ids
        while (cGroups.moveToNext()) {
            Group existingGroup = groupMap.get(cGroups.getString(0));
            if (existingGroup == null) {
                Group group = new Group(cGroups.getString(0), cGroups.getString(1));
                groupMap.put(cGroups.getString(0), group);
            }
        }
        cGroups.close();

        // Beziehungen mappen
        groups = new ArrayList<>(groupMap.values());

        // Each group costs one more query, so load time grows with the number of groups.
        for (Group group : groups) {
            // Get GroupMembers
            String[] projectionGroupMembers = new String[]{
                    ContactsContract.Data.RAW_CONTACT_ID
            };
            // GroupMembership stores the group row id in DATA1, so matching DATA1 against the
            // group id yields that group's member rows.
            String selectionGroupMembers = ContactsContract.Data.MIMETYPE + " = ? AND " +
                    ContactsContract.Data.DATA1 + " = ?";
            String[] selectionGroupMembersArgs = {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, group.getId()};

            Cursor cGroupMembers = cr.query(ContactsContract.Data.CONTENT_URI, projectionGroupMembers, selectionGroupMembers, selectionGroupMembersArgs, null);
            while (cGroupMembers.moveToNext()) {
                int i = 0;
                String id = cGroupMembers.getString(i++);
                // Membership rows of hidden or nameless raw contacts find no map entry and are
                // skipped.
                Contact existingContact = contactMap.get(id);
                if (existingContact != null) {
                    // Each group gets its own copy instead of the shared Contact, so headers set
                    // by findSection and selection flags are held separately per list; header and
                    // selection are not copied.
                    Contact contact = new Contact(existingContact.getId());
                    contact.setFirstname(existingContact.getFirstname());
                    contact.setLastname(existingContact.getLastname());
                    contact.setBirthday(existingContact.getBirthday());
                    contact.setEmail(existingContact.getEmail());
                    contact.setPhone(existingContact.getPhone());
                    contact.setSkype(existingContact.getSkype());
                    contact.setStreet(existingContact.getStreet());
                    contact.setPostalcode(existingContact.getPostalcode());
                    contact.setCity(existingContact.getCity());
                    contact.setCountry(existingContact.getCountry());
                    contact.setJSON(existingContact.getJSON());
                    group.addContact(contact);
                }
            }
            cGroupMembers.close();
        }

        // Empty groups are collected first and removed afterwards, because removing from groups
        // while the for-each loop walks it would throw ConcurrentModificationException.
        List<Group> removingGroups = new ArrayList<>();
        for (Group group : groups) {
            if (group.getContactCount() == 0) {
                removingGroups.add(group);
            }
        }
        for (Group removingGroup : removingGroups) {
            groups.remove(removingGroup);
        }

        for (Group group : groups) {
            // Cleared for each group so that every group's list can get its own "#" header.
            findNoLastname = false;
            findSection(group.getContacts(), "A");
            findSection(group.getContacts(), "B");
            findSection(group.getContacts(), "C");
            findSection(group.getContacts(), "D");
            findSection(group.getContacts(), "E");
            findSection(group.getContacts(), "F");
            findSection(group.getContacts(), "G");
            findSection(group.getContacts(), "H");
            findSection(group.getContacts(), "I");
            findSection(group.getContacts(), "J");
            findSection(group.getContacts(), "K");
            findSection(group.getContacts(), "L");
            findSection(group.getContacts(), "M");
            findSection(group.getContacts(), "N");
            findSection(group.getContacts(), "O");
            findSection(group.getContacts(), "P");
            findSection(group.getContacts(), "Q");
            findSection(group.getContacts(), "R");
            findSection(group.getContacts(), "S");
            findSection(group.getContacts(), "T");
            findSection(group.getContacts(), "U");
            findSection(group.getContacts(), "V");
            findSection(group.getContacts(), "W");
            findSection(group.getContacts(), "X");
            findSection(group.getContacts(), "Y");
            findSection(group.getContacts(), "Z");
        }

        // The flag is shared by every findSection call, so it is cleared before each list's pass.
        findNoLastname = false;
        findSection(contacts, "A");
        findSection(contacts, "B");
        findSection(contacts, "C");
        findSection(contacts, "D");
        findSection(contacts, "E");
        findSection(contacts, "F");
        findSection(contacts, "G");
        findSection(contacts, "H");
        findSection(contacts, "I");
        findSection(contacts, "J");
        findSection(contacts, "K");
        findSection(contacts, "L");
        findSection(contacts, "M");
        findSection(contacts, "N");
        findSection(contacts, "O");
        findSection(contacts, "P");
        findSection(contacts, "Q");
        findSection(contacts, "R");
        findSection(contacts, "S");
        findSection(contacts, "T");
        findSection(contacts, "U");
        findSection(contacts, "V");
        findSection(contacts, "W");
        findSection(contacts, "X");
        findSection(contacts, "Y");
        findSection(contacts, "Z");
    }

    /**
     * Marks the first contact in list order whose last name starts with section, compared
     * case-insensitively, then stops. On the way, the first contact with a null or empty last name
     * gets "#" unless the flag shows one was already set. For [no last name, "bauer", "Becker"]:
     * pass A sets "#" on the first entry and finds no match; pass B skips it, matches "bauer"
     * since "b" equals "b", sets "B" and breaks, so "Becker" gets none. A last name starting with
     * "Ö" gets no header.
     */
    private void findSection(List<Contact> contactList, String section) {
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact = contactList.get(i);
            if (contact.getLastname() != null && !contact.getLastname().equals("")) {
                // substring(0, 1) is safe here because the check above excludes null and empty
                // last names.
                if (contact.getLastname().substring(0, 1).toLowerCase().equals(section.toLowerCase())) {
                    contact.setHeader(section);
                    break;
                }
            } else if (!findNoLastname) {
                contact.setHeader("#");
                findNoLastname = true;
            }
        }
    }

    /**
     * Returns the list instance itself, so changes made by callers alter the provider's data.
     */
    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Linear search over the groups kept after loading, so the id of a group removed as empty also
     * returns null.
     */
    public Group getGroupById(String id) {
        for (Group group : groups) {
            if (group.getId().equals(id)) {
                return group;
            }
        }
        return null;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Both the main list and every group's copies are cleared, since group members are separate
     * objects and clearing one does not clear the other.
     */
    public void resetContactSelections() {
        for (Contact contact : contacts) {
            contact.setSelection(false);
        }
        for (Group group : groups) {
            for (Contact contact : group.getContacts()) {
                contact.setSelection(false);
            }
        }

    }
}
