/*
 * Shows the account screen without a title bar and fills the phone label from the application's
 * _callerID. That label is set on every resume, so a caller ID changed in AboutActivity appears
 * when this screen returns.
 */
package com.lanbedex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.lanbedex.bgsound.R;

public class AccountActivity extends Activity 
{
	// pre-define constants
	private static final String TAG = "AccountActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.account);
	    
        // Set background effect 
	    SipClientApplication.setViewAlpha(findViewById(R.id.imgEffect), 0.7F);
	    
	    Log.d(TAG, "------- activity created");
	}

	/**
	 * Update the display of caller ID
	 */
	protected void updateCallerIDDisplay()
	{
		// get view to update text field
        TextView lblPhone = (TextView)findViewById(R.id.txtMyPhone);
        SipClientApplication app = (SipClientApplication)getApplication();
        lblPhone.setText(app._callerID);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	    // The label is refreshed here rather than in onCreate, so a change made while this
	    // activity was in the background shows as soon as it comes back to the front.
	    updateCallerIDDisplay();
	    
	    Log.d(TAG, "on resume");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	    Log.d(TAG, "on pause");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
