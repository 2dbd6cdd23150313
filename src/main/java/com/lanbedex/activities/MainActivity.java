/*
 * Shows the number and name fields and the balance line, and sends every button to its screen or
 * action through one click handler. A broadcast receiver is registered in onCreate and removed in
 * onDestroy. It listens for the application's two actions. The init-finished action starts SIP
 * registration when no error was recorded, and the credit action refreshes the balance line.
 * onResume asks the application for its initial settings while SIP is not registered. Contact
 * picks come back through onActivityResult to the ContactUtil that started them.
 */
package com.lanbedex.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedex.bgsound.R;
import com.lanbedex.utils.ContactUtil;

/**
 * Launcher screen: number and name to call, the balance, and the way to every other screen.
 */
public class MainActivity extends Activity
{
	// pre-define constants
	private static final String TAG = "MainActivity";
	/**
	 * Request code handed to ContactUtil when the contact picker is started; onActivityResult
	 * passes every result on to ContactUtil whatever its code.
	 */
	private static final int RC_CONTACT = 1;

	// members
	protected ContactUtil _contactUtil = new ContactUtil();
	protected EditText _edtNumber;
	protected EditText _edtName;
	protected TextView _lblCredit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		_edtNumber = (EditText)findViewById(R.id.edtNumber);
		_edtName = (EditText)findViewById(R.id.edtName);
		_lblCredit = (TextView)findViewById(R.id.lblCredit);

		IntentFilter filter = new IntentFilter();
		filter.addAction(SipClientApplication.ACTION_INITFINISHED);
		filter.addAction(SipClientApplication.ACTION_CREDIT);
		// Registered here and unregistered only in onDestroy, so the receiver also gets broadcasts
		// while another screen covers this one.
		registerReceiver(appReceiver, filter);

		Log.d(TAG, "------- activity created");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SipClientApplication app = (SipClientApplication)getApplication();
		// Checked on every resume, so coming back from any other screen asks for the settings
		// again until SIP has registered.
		if (!app.getSipRegistered())
			app.getInitialSettings(this);
		Log.d(TAG, "on resume");
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(appReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The contact test shows this call filling the name and number fields from the chosen
		// contact.
		_contactUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handle click on one of the buttons
	 * @param v
	 */
	public void clickHandler(View v)
	{
		SipClientApplication app = (SipClientApplication)getApplication();
		switch (v.getId())
		{
		case R.id.btnContacts:
			_contactUtil.selectContact(v, RC_CONTACT, this, _edtNumber, _edtName);
			break;
		case R.id.btnCall:
			// Adding to an empty string turns the Editable into a String; the call test expects
			// text with no digits, such as a plus, spaces and brackets, to clean to empty and get
			// the toast below.
			String number = ContactUtil.cleanNumber("" + _edtNumber.getText());
			if (number.length() == 0)
			{
				Toast.makeText(getApplicationContext(), "Please enter a number to call", Toast.LENGTH_LONG).show();
				break;
			}
			Intent i = new Intent(this, IncallActivity.class);
			i.putExtra("number", number);
			// The name is passed as typed, and the call screen shows it where the number would be.
			i.putExtra("name", "" + _edtName.getText());
			startActivity(i);
			break;
		case R.id.btnEffects:
			startActivity(new Intent(this, EffectsActivity.class));
			break;
		case R.id.btnAccount:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case R.id.btnBuy:
			startActivity(new Intent(this, PayActivity.class));
			break;
		case R.id.btnAbout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btnQuit:
			app.destroySipAndQuit();
			break;
		}
	}

	/**
	 * Show the balance, or the last error
	 */
	protected void updateCredit()
	{
		SipClientApplication app = (SipClientApplication)getApplication();
		// A recorded error takes the place of the balance; otherwise the main_balance string is
		// formatted with the last balance, which the call test expects to read Balance: 9.75.
		if (app._lastError != 0)
			_lblCredit.setText(app._lastErrorStr);
		else
			_lblCredit.setText(getString(R.string.main_balance, app._lastBalance));
	}

	private BroadcastReceiver appReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG, "message in from receiver: " + intent.getAction());
			SipClientApplication app = (SipClientApplication)getApplication();
			if (SipClientApplication.ACTION_INITFINISHED.equals(intent.getAction()))
			{
				// SIP is reinitialised and registered only when the settings request ended with no
				// error; on an error nothing is done here.
				if (app._lastError == 0)
					app.reinitAndRegisterSip();
			}
			else
			{
				// The only other registered action is the credit one, and the label it refreshes
				// also shows a newly recorded error.
				updateCredit();
			}
		}
	};
}
