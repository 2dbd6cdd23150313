/*
 * Tests the contact pick on the main screen, the caller ID on the Account screen and the links of
 * the About screen. Contacts2 is registered under the contacts authority and answers both the name
 * query and the phone query of a pick. pickContact and click press a button and return the intent
 * the activity started, which the tests compare with the expected action, data and extras.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbedex.bgsound.R;
import com.lanbedex.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ContactAndAboutTest {

	/** Host configuration: the contacts of the device, contact 1 with one number, contact 2 with two. */
	public static class Contacts2 extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A query whose first path segment is contacts reads a display name: ID 1 gets one
			// name, any other ID the second name.
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { Contacts.DISPLAY_NAME });
				c.addRow(new Object[] { uri.getLastPathSegment().equals("1") ? "Anna Rossi" : "Bruno Verdi" });
				return c;
			}
			// Every other query is treated as the phone lookup, with the contact ID as its first
			// selection argument.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER });
			// Contact 1 has one number and every other contact two, which is what brings up the
			// choice dialog in the test.
			if (args[0].equals("1")) {
				c.addRow(new Object[] { "+39 (06) 1234-5678" });
			} else {
				c.addRow(new Object[] { "+44 20 7946 0000" });
				c.addRow(new Object[] { "+44 7700 900123" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void pickContact(MainActivity main, long id) {
		main.findViewById(R.id.btnContacts).performClick();
		// The contacts button must start ACTION_PICK on the contacts URI; the result handed back
		// carries the chosen contact's URI, built by appending the ID.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.getData());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
		// Idling runs work the result posted, such as showing the choice dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A contact with one number fills name and digits; one with several offers the choice. */
	@Test
	public void contactPickFillsNameAndNumber() {
		Robolectric.setupContentProvider(Contacts2.class, "com.android.contacts");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText number = main.findViewById(R.id.edtNumber);
		EditText name = main.findViewById(R.id.edtName);

		pickContact(main, 1);
		assertEquals("Anna Rossi", name.getText().toString());
		// With one number, the cleaned digits are written to the field at once.
		assertEquals("390612345678", number.getText().toString());

		pickContact(main, 2);
		assertEquals("Bruno Verdi", name.getText().toString());
		// With two numbers, the name is set and a list dialog offers both; clicking item 1 fills
		// the field with the second number's digits.
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getAdapter().getCount());
		shadowOf(choice).clickOnItem(1);
		assertEquals("447700900123", number.getText().toString());
	}

	/** The Account screen, opened from the main screen, shows the caller ID the application holds. */
	@Test
	public void accountScreenShowsCallerId() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((SipClientApplication) main.getApplication())._callerID = "14155550101";
		main.findViewById(R.id.btnAccount).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, open).setup().get();
		assertEquals("14155550101", ((TextView) account.findViewById(R.id.txtMyPhone)).getText().toString());
	}

	/**
	 * Clicks the button and returns the intent the activity started next, or null when it started
	 * none.
	 */
	static Intent click(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Share, rate (market, then the web page when nothing handles market:), Facebook, support, help, more. */
	@Test
	public void aboutLinks() throws Exception {
		SipClientApplication app = appWithAccount("5550001");
		// The stored prefix 39 appears in the support subject as (+39).
		new DB(app).putString("SelPrefix", "39");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(main, R.id.btnAbout)).setup().get();

		Intent share = click(about, R.id.btnShare);
		assertEquals(Intent.ACTION_SENDTO, share.getAction());
		assertEquals("smsto:", share.getDataString());
		assertEquals(about.getString(R.string.about_sms_friend_text), share.getStringExtra("sms_body"));

		assertEquals("market://details?id=com.lanbedex.bgsound", click(about, R.id.btnRate).getDataString());
		// When nothing handles market links, the rate button is expected to fall back to this web
		// URL. A browser is registered for it, and checkActivities makes starting an intent that
		// has no handler fail.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lanbedex.bgsound"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(app).checkActivities(true);
		assertEquals(web.getDataString(), click(about, R.id.btnRate).getDataString());
		// Turned off again, so the remaining links need no registered handler.
		shadowOf(app).checkActivities(false);

		assertEquals("https://www.facebook.com/000000000000000", click(about, R.id.btnFacebook).getDataString());
		Intent mail = click(about, R.id.btnSupport);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject carries the account ID and the stored prefix.
		assertEquals("BgSound 3.0 support request from user 5550001 (+39)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The help and more pages pass the account ID as the userid query parameter.
		assertEquals("http://www.service.example/bgsound/app_help/about.php?userid=5550001", click(about, R.id.btnHelp).getDataString());
		assertEquals("http://www.service.example/mbgsound?userid=5550001", click(about, R.id.btnMore).getDataString());
	}
}
