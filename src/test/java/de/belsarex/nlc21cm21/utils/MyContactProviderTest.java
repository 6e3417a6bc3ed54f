package de.belsarex.nlc21cm21.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import de.belsarex.nlc21cm21.FakeContactsProvider;
import de.belsarex.nlc21cm21.objects.Contact;
import de.belsarex.nlc21cm21.objects.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the contacts upload rests on: section headers, groups and each contact's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContactProviderTest {

    @Test
    public void eachLetterHeadsItsFirstContactAndNamelessOnesGetHash() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, FakeContactsProvider.AUTHORITY);
        MyContactProvider provider = new MyContactProvider(RuntimeEnvironment.getApplication());
        List<Contact> contacts = provider.getContacts();

        assertEquals(4, contacts.size());
        assertEquals("#", contacts.get(0).getHeaderTitle());
        assertEquals("A", contacts.get(1).getHeaderTitle());
        assertEquals("B", contacts.get(2).getHeaderTitle());
        assertFalse(contacts.get(3).isHeader());
        assertEquals("0301234", contacts.get(1).getPhone());
        assertEquals("anna@example.org", contacts.get(1).getEmail());

        // Only groups with members stay, and each holds copies of its members.
        List<Group> groups = provider.getGroups();
        assertEquals(1, groups.size());
        assertEquals("Familie", groups.get(0).getTitle());
        assertEquals("Adler", groups.get(0).getContacts().get(0).getLastname());
        for (Cursor cursor : FakeContactsProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void namelessContactsSortFirstAndTheRestByName() {
        Contact nameless = new Contact("1");
        Contact bauer = new Contact("2");
        bauer.setLastname("Bauer");
        Contact adler = new Contact("3");
        adler.setFirstname("Adler");
        List<Contact> list = new ArrayList<>(Arrays.asList(bauer, nameless, adler));

        Collections.sort(list, new ContactComparator());
        assertEquals(Arrays.asList(nameless, adler, bauer), list);
    }

    @Test
    public void aContactsJsonDropsQuotesWritesNullAndIsKeptOnceBuilt() {
        Contact contact = new Contact("7");
        contact.setFirstname("Anna \"Ann\"");
        contact.setLastname("Adler");
        contact.setPhone("0301234");

        assertEquals("\"900150983cd24fb0d6963f7d28e17f72\"", contact.md5("abc"));
        String json = contact.getJSON();
        assertTrue(json.startsWith("{\"id\":\"7\",\"hash\":" + contact.md5("Anna AnnAdler0301234") + ","));
        assertTrue(json.contains("\"firstname\":\"Anna Ann\",\"lastname\":\"Adler\",\"birthday\":null,"));
        assertTrue(json.endsWith("\"country\":null}}"));

        contact.setCity("Berlin");
        assertEquals(json, contact.getJSON());
        contact.setJSON(null);
        assertTrue(contact.getJSON().contains("\"city\":\"Berlin\""));
    }
}
