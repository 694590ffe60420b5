/*
 * Shows one contact's name, star and phone numbers and emails in a list, and returns the row the
 * user taps as the activity result. onCreate reads the contact named by the starting intent's URI,
 * then that contact's data rows, filling rows; the adapter and onItemClick both read rows by
 * position. A tap sets the result and finishes. Leaving the card any other way sets no result, so
 * the caller gets the default RESULT_CANCELED.
 */
package com.ixberel.w1lite;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The contact card: the picked contact's numbers and emails; the row tapped goes back to WebActivity. */
public class ViewContactActivity extends Activity implements OnItemClickListener {
	/** Each row: its content type (Phone.CONTENT_TYPE or Email.CONTENT_TYPE), value and type label. */
	private final List<String[]> rows = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_card_layout);
		// managedQuery ties the cursor to the activity's lifecycle; the columns are read by index
		// below, so 0, 1 and 2 must keep this projection's order.
		Cursor contact = managedQuery(getIntent().getData(), new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME, Contacts.STARRED }, null, null, null);
		// When the URI matches no contact, the name and star keep their layout values and rows
		// stays empty, so the list shows its empty view.
		if (contact.moveToFirst()) {
			((TextView) findViewById(R.id.name)).setText(contact.getString(1));
			((CheckBox) findViewById(R.id.star)).setChecked(contact.getInt(2) == 1);
			// The data directory is built from the contact's _id, so a lookup URI such as
			// contacts/lookup/key/1 still reaches contacts/1/data.
			Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI,
					contact.getLong(0)), Contacts.Data.CONTENT_DIRECTORY);
			// Only phone and email rows are kept, with the two kinds bound as selection arguments;
			// no sort order is given, so rows come in the provider's order.
			Cursor data = managedQuery(dataUri, new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3 },
					Data.MIMETYPE + " IN (?, ?)", new String[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE }, null);
			while (data.moveToNext()) {
				boolean phone = Phone.CONTENT_ITEM_TYPE.equals(data.getString(0));
				// DATA2 holds the numeric type; TYPE_CUSTOM (0) takes the user's own label from
				// DATA3, any other type adds to the Custom label's id, so phone type 2 gives the
				// string two past phoneTypeCustom.
				int type = data.getInt(2);
				// R.java keeps the phoneType* and emailType* labels in the order of the types' numbers
				String label = type == Phone.TYPE_CUSTOM ? data.getString(3)
						: getString((phone ? R.string.phoneTypeCustom : R.string.emailTypeCustom) + type);
				// The directory CONTENT_TYPE is stored, not the item type read from the cursor,
				// and the adapter and caller test against Phone.CONTENT_TYPE.
				rows.add(new String[] { phone ? Phone.CONTENT_TYPE : Email.CONTENT_TYPE, data.getString(1), label });
			}
		}
		ListView list = findViewById(R.id.contact_data);
		list.setEmptyView(findViewById(R.id.emptyText));
		list.setAdapter(new ArrayAdapter<String[]>(this, R.layout.list_item_text_icons, android.R.id.text1, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView reuses or inflates the row and fills text1 with the array's
				// toString, which the next lines overwrite.
				View view = super.getView(position, convertView, parent);
				String[] row = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(row[1]);
				((TextView) view.findViewById(android.R.id.text2)).setText(row[2]);
				((ImageView) view.findViewById(R.id.action_icon)).setImageResource(
						Phone.CONTENT_TYPE.equals(row[0]) ? R.drawable.sym_action_call : R.drawable.sym_action_email);
				return view;
			}
		});
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// rows is the adapter's own list, so the clicked position indexes it directly.
		String[] row = rows.get(position);
		Intent result = new Intent();
		// The result carries the starting contact URI, the row's kind under Phone.MIMETYPE and its
		// value under Phone.NUMBER, for emails too.
		result.setData(getIntent().getData());
		result.putExtra(Phone.MIMETYPE, row[0]);
		result.putExtra(Phone.NUMBER, row[1]);
		setResult(RESULT_OK, result);
		finish();
	}
}
