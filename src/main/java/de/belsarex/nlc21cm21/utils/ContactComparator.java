package de.belsarex.nlc21cm21.utils;

import de.belsarex.nlc21cm21.objects.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact> {

    /**
     * Orders by last name, falling back to first name when it is null; contacts with neither come
     * first.
     */
    @Override
    public int compare(Contact contact, Contact contact2) {
        String n1 = contact.getLastname();
        String n2 = contact2.getLastname();
        if (contact.getLastname() == null) {
            n1 = contact.getFirstname();
        }
        if (contact2.getLastname() == null) {
            n2 = contact2.getFirstname();
        }
        if (n1 != null && n2 != null) {
            return n1.compareTo(n2);
        } else {
            return Boolean.compare(n1 != null, n2 != null);
        }
    }
}
