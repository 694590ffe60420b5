/*
 * Checks the contact requests end to end through the session player. Each test prepends the
 * CONTACTS lines, which fill the contact store, to its own lines. It then checks the printed event
 * lines and, through WebActivityTest.answer, the JSON that the page's last callback received.
 * getContacts is tested for its type filters, and getContactInfo for the phone picker, the contact
 * card and cancelling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getContacts and getContactInfo, played through WebActivity on the contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * contact starts a contact, and phone and email lines attach to the last one added; the number
	 * is the type stored in DATA2 and a trailing star stars it. Contacts get ids 1 to 3 and data
	 * rows ids 1 to 4 in this order, which the URIs below rely on.
	 */
	static final String[] CONTACTS = { "contact Ann Lee star", "phone 2 555-0101", "phone 1 555-0102",
			"email 1 ann@example.org", "contact Bob Ray", "email 2 bob@work.example", "contact Cy Dee" };

	/** Plays the lines on a new session whose phone holds the three CONTACTS. */
	static String play(String... lines) throws Exception {
		return WebActivityTest.play(Stream.concat(Arrays.stream(CONTACTS), Arrays.stream(lines)).toArray(String[]::new));
	}

	/**
	 * Both parts print as JSON text, so strings keep their quotes, and a result absent from the
	 * JSON prints as null.
	 */
	static String result(JsonObject answer) {
		return answer.get("status") + " " + answer.get("result");
	}

	@Test
	public void getContactsListsNumbersEmailsOrBoth() throws Exception {
		// The first string leaves the first contact's values array open so the phone-only and
		// combined answers can each close or extend it.
		String ann = "{\"title\":\"Ann Lee\",\"values\":[{\"title\":\"555-0101\",\"type\":\"PhoneNumber\"},"
				+ "{\"title\":\"555-0102\",\"type\":\"PhoneNumber\"}";
		String annEmail = "{\"title\":\"ann@example.org\",\"type\":\"Email\"}";
		String bobAndCy = "{\"title\":\"Bob Ray\",\"values\":[{\"title\":\"bob@work.example\",\"type\":\"Email\"}]},"
				+ "{\"title\":\"Cy Dee\",\"values\":[]}]})";
		// Repeating type asks for both kinds; the combined answer lists each contact's phones
		// before its email.
		String out = play("go app://getContacts?callback=f&type=PhoneNumber", "go app://getContacts?callback=f&type=Email",
				"go app://getContacts?callback=f&type=PhoneNumber&type=Email");
		assertTrue(out, out.startsWith("dialog Retrieving contacts\nload javascript:f({"));
		// The echoed params hold type as a list, and the phone-only result leaves out the contacts
		// without a phone.
		assertTrue(out, out.contains("\"type\":[\"PhoneNumber\"]},\"result\":[" + ann + "]}]})\n"));
		// The email-only result lists every contact, even one whose values array is empty.
		assertTrue(out, out.contains("{\"title\":\"Ann Lee\",\"values\":[" + annEmail + "]}," + bobAndCy));
		assertTrue(out, out.endsWith(ann + "," + annEmail + "]}," + bobAndCy + "\n"));
	}

	@Test
	public void getContactInfoForPhoneAnswersPickedNumber() throws Exception {
		// data/2 is the second data row, the first contact's second phone.
		String out = play("go app://getContactInfo?callback=g&type=PhoneNumber", "reply ok content://com.android.contacts/data/2");
		assertTrue(out, out.startsWith("start android.intent.action.CHOOSER android.intent.extra.INTENT=["
				+ "android.intent.action.PICK data=content://com.android.contacts/data/phones]\n"));
		// The picker path answers no title, unlike the card path below.
		assertEquals("\"SUCCESS\" {\"value\":\"555-0102\",\"type\":\"PhoneNumber\"}", result(WebActivityTest.answer(out)));
		out = play("go app://getContactInfo?callback=g&type=PhoneNumber", "reply cancel");
		assertEquals("\"CANCEL\" null", result(WebActivityTest.answer(out)));
	}

	@Test
	public void getContactInfoAnswersRowTappedOnCard() throws Exception {
		// tap 2 picks the third card row, the email that follows the two phones.
		String out = play("go app://getContactInfo?callback=g&type=Email",
				"reply ok content://com.android.contacts/contacts/lookup/ann/1", "tap 2");
		// Labels follow the type numbers: phone 2 shows Mobile, and phone 1 and email 1 show Home.
		assertTrue(out, out.contains("PICK data=content://com.android.contacts/contacts]\nstart null .ViewContactActivity"
				+ " data=content://com.android.contacts/contacts/lookup/ann/1\ncard Ann Lee (starred) | 0: 555-0101 Mobile"
				+ " | 1: 555-0102 Home | 2: ann@example.org Home\nfinish ViewContactActivity\n"));
		assertEquals("\"SUCCESS\" {\"title\":\"Ann Lee\",\"value\":\"ann@example.org\",\"type\":\"Email\"}",
				result(WebActivityTest.answer(out)));
		out = play("go app://getContactInfo?callback=g", "reply ok content://com.android.contacts/contacts/2", "tap 0");
		assertTrue(out, out.contains("card Bob Ray | 0: bob@work.example Work\n"));
		// A contact without rows shows the empty text, and backing out of the card leaves no
		// result, which the page gets as CANCEL.
		out = play("go app://getContactInfo?callback=g", "reply ok content://com.android.contacts/contacts/3", "key back");
		assertTrue(out, out.contains("card Cy Dee | No phone numbers or emails\nfinish ViewContactActivity\n"));
		assertEquals("\"CANCEL\" null", result(WebActivityTest.answer(out)));
	}
}
