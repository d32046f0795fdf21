/*
 * Checks which contacts ContactManager reads from PhoneProvider's contact tables, and the letter
 * it files a name under. Only contacts that have a name and at least one number, and that are in a
 * visible group, are expected. They come back ordered by sort key, each with all of its numbers
 * and its structured name.
 */
package com.p2p.microtransmit.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.p2p.microtransmit.model.contact.ContactVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which of the phone's contacts can be sent, and what each carries. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void setUp() {
		PhoneProvider.install();
	}

	@Test
	public void contactsWithANameAndANumberAreReadWithAllTheirNumbersInSortKeyOrder() {
		// Zoe is inserted first but expected second, so the order has to come from the sort key
		// and not from insertion.
		PhoneProvider.addContact(cr, "Zoe", "Zoe", "555-0101", "555-0102");
		PhoneProvider.addContact(cr, "Adam", "Adam", "555-0200");
		// Nobody has has_phone_number 0, and the empty name with a number is left out too. Hidden
		// is dropped only through the update below.
		PhoneProvider.addContact(cr, "Nobody", "Nobody"); // no number
		PhoneProvider.addContact(cr, "", "", "555-0300"); // no name
		long hidden = PhoneProvider.addContact(cr, "Hidden", "Hidden", "555-0400");
		ContentValues invisible = new ContentValues();
		invisible.put(ContactsContract.Contacts.IN_VISIBLE_GROUP, 0);
		// Sets in_visible_group to 0 for Hidden; every other row keeps the table default of 1.
		cr.update(ContactsContract.Contacts.CONTENT_URI, invisible, ContactsContract.Contacts._ID + "=" + hidden, null);

		List<ContactVo> contacts = new ContactManager(RuntimeEnvironment.getApplication()).getAllContacts();
		assertEquals(2, contacts.size());
		ContactVo adam = contacts.get(0);
		assertEquals("Adam", adam.getDisplayName());
		assertEquals("555-0200", adam.getPhoneNumber());
		assertEquals(5, adam.getFileType());
		ContactVo zoe = contacts.get(1);
		// The single phone number shown is the first of the list, in the order the Data rows were
		// inserted.
		assertEquals("555-0101", zoe.getPhoneNumber());
		assertEquals(2, zoe.getPhoneList().size());
		assertEquals("555-0102", zoe.getPhoneList().get(1).getNumber());
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, zoe.getPhoneList().get(1).getType());
		assertEquals("Zoe", zoe.getStructuredNameVo().getGivenName());
		// addContact sets only a given name, so the family name is null.
		assertNull(zoe.getStructuredNameVo().getFamilyName());
	}

	@Test
	public void theLetterOfAContactIsItsFirstLatinLetterOrHash() {
		// A lowercase first letter comes back in upper case; a leading digit or a space gives "#".
		assertEquals("Z", ContactManager.getAlpha("zoe"));
		assertEquals("#", ContactManager.getAlpha("1 Taxi"));
		assertEquals("#", ContactManager.getAlpha(" "));
	}
}
