/*
 * Lets an activity pick a contact and fill a name field and a phone field from it. selectContact
 * stores the fields and request code and launches the contacts picker, and the activity must
 * forward its result to onActivityResult. That method writes the display name and collects every
 * phone number of the contact. A single number goes straight into the field, while several open a
 * chooser dialog; in both cases the number is stripped to digits first.
 */
package com.lanbedex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

public class ContactUtil {

	/**
	 * Only results carrying this code are handled in onActivityResult; results with other codes
	 * are ignored.
	 */
	protected int _resultID = 0; // KEEP REQUEST CODE
	protected EditText _edt;
	protected EditText _edtName;
	protected Activity _activity;
	/**
	 * Numbers of the last picked contact; the dialog's click handler reads them by index, so they
	 * must not change while it is shown.
	 */
	protected ArrayList<CharSequence> phones = new ArrayList<CharSequence>();

	public void selectContact(View view, int resultID, Activity activity, EditText edt, EditText edtName) {

		_resultID = resultID;
		_activity = activity;
		_edt = edt;
		_edtName = edtName;

		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(contactPickerIntent, _resultID);
	}

	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == _resultID) {
			Cursor cPhone = null;
			try {
				// CONTACT
				Uri result = data.getData();
				// managed cursor: the activity takes care of closing it
				Cursor cursor = _activity.managedQuery(result, null, null, null, null);
				if (cursor.moveToFirst()) {

					String nameContact = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
					_edtName.setText(nameContact);
				}

				// The picked contact URI ends with the contact id, which is matched against
				// Phone.CONTACT_ID to find its number rows.
				String contactId = result.getLastPathSegment();

				cPhone = _activity.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);

				// Get phone
				final int phoneIdx = cPhone.getColumnIndex(Phone.NUMBER);
				phones = new ArrayList<CharSequence>();
				while (cPhone.moveToNext()) {

					String phone = cPhone.getString(phoneIdx);
					phones.add(phone);
				}

				// With no numbers, the phone field is left as it was.
				if (phones.size() == 1) {

					String newNumber = cleanNumber(phones.get(0) + "");

					_edt.setText(newNumber);
					// Puts the cursor at the end of the inserted digits.
					_edt.setSelection(newNumber.length(), newNumber.length());
				} else if (phones.size() > 1) {
					showSelectPhoneDialog();
				}

			} catch (Exception e) {
				// Failures such as a null data intent are only printed, so the name may already be
				// set when no number is filled in.
				e.printStackTrace();
			} finally {
				if (cPhone != null) {
					cPhone.close();
					cPhone = null;
				}
			}
		}
	}

	protected void showSelectPhoneDialog() {

		CharSequence[] items = new CharSequence[phones.size()];
		for (int i = 0; i < phones.size(); i++) {
			items[i] = phones.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle("Select a phone");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				String newNumber = cleanNumber(phones.get(item) + "");

				_edt.setText(newNumber);
				_edt.setSelection(newNumber.length(), newNumber.length());
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static String cleanNumber(String number) {

		// Drops every non-digit character, e.g. "+1 (555) 010-2030" becomes "15550102030".
		return number.replaceAll("[^\\d]", "");
	}
}
