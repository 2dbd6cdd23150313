/*
 * Shows the about screen and turns its button clicks into intents that open web pages, the store
 * page, an SMS composer or an email composer, several of them carrying the stored internal id.
 * Changing the caller ID takes two server requests in a row. correctPhoneClicked asks whether a
 * change is allowed, getCallerID then prompts for a number, and updateServerCallerID sends that
 * number. Both request callbacks post their dialog and toast work through runOnUiThread. _db is
 * opened in onCreate and closed in onDestroy, and _progressDlg is shared by both requests.
 */
package com.lanbedex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbedex.bgsound.R;
import com.lanbedex.utils.DB;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AboutActivity extends Activity 
{
	// pre-define constants
	private static final String TAG = "AboutActivity";
	
	// members
	protected ServerApi _serverApi = new ServerApi();
	/**
	 * Each server request replaces this with a new dialog that the user cannot cancel, and every
	 * branch of that request's callbacks dismisses it; a new branch must also dismiss it, or the
	 * dialog stays on screen.
	 */
	protected ProgressDialog _progressDlg;
	/**
	 * Read by the caller ID methods, including from the number dialog's button listener, so it
	 * must stay open until onDestroy.
	 */
	protected DB _db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);
	    
	    _db = new DB(getApplicationContext());
	    
	    // Set background effect 
	    SipClientApplication.setViewAlpha(findViewById(R.id.imgEffect), 0.7F);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		_db.close();
		super.onDestroy();
	}
	
	/**
	 * Handle click on one of the buttons
	 * @param v
	 */
	public void clickHandler(View v)
	{
        // Buttons reach this through their ids; an id not listed here matches no case and the
        // click does nothing.
        switch(v.getId())
        {
        case R.id.btnShare:
        	smsFriend();
        	break;

        case R.id.btnRate:
        	rateClicked();
        	break;

        case R.id.btnFacebook:
        	facebookClicked();
        	break;
        	
        case R.id.btnSupport:
        	emailSupport();
        	break;
        	
        case R.id.btnHelp:
        	helpClicked();
        	break;
        
        case R.id.btnMore:
        	lanbedexClicked();
        	break;

        case R.id.btnCorrectPhone:
        	correctPhoneClicked();
        	break;
        }
	}
	
	/**
	 * Show the website
	 */
	protected void lanbedexClicked()
	{
		DB db = new DB(getApplicationContext());
		// The value stored under KEY_INTERNAL_ID is sent as the user id. When nothing is stored the
		// link ends with an empty userid.
		String user = db.getString(Prefs.KEY_INTERNAL_ID, "");
		db.close();
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.service.example/mbgsound?userid=" + user));
		startActivity(browserIntent);
	}
	
	/**
	 * Show the help/info page
	 */
	protected void helpClicked()
	{
		DB db = new DB(getApplicationContext());
		String user = db.getString(Prefs.KEY_INTERNAL_ID, "");
		db.close();
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.service.example/bgsound/app_help/about.php?userid=" + user));
		startActivity(browserIntent);
	}
	
	/**
	 * Show the application page in the store to rate
	 */
	protected void rateClicked()
	{
		// The store app's scheme is tried first; if no activity can handle it, the catch opens the
		// same package page in a browser instead.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri );
		try 
		{
			startActivity(goToMarket);
		}catch (ActivityNotFoundException e) 
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}
	
	/**
	 * Show the Facebook page
	 */
	protected void facebookClicked()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/000000000000000"));
		startActivity(browserIntent);
	}
	
	/**
	 * Open the sms app with a text recommending the application to a friend
	 */
	protected void smsFriend()
	{
		String smsText = getString(R.string.about_sms_friend_text); 
		// An smsto: URI with no recipient leaves the user to choose the contact, while the message
		// text goes in the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" ));
		intent.putExtra("sms_body", smsText); 
		startActivity(intent);
	}
	
	/**
	 * Open up the email app with support email
	 */
	protected void emailSupport()
	{
	   // get parameters for email subject
	   DB db = new DB(getApplicationContext());
	   String user = db.getString(Prefs.KEY_INTERNAL_ID, "");
	   // Both values fall back to empty when not stored. For example, app name "App", version
	   // "2.1", support text "support", user "1234" and prefix "44" give the subject "App 2.1
	   // support 1234 (+44)".
	   String prefix = db.getString(Prefs.KEY_SEL_PREFIX, "");
	   db.close();
		
	   // get version number
	   String version = "";
	   try 
	   {
	       PackageInfo pInfo;
	       // If the package cannot be found, the stack trace is printed, version stays empty and
	       // the subject is still built with that field empty.
	       pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	       version = pInfo.versionName;
	   } catch (PackageManager.NameNotFoundException e) 
	   {
	       e.printStackTrace();
	   }
	   
	   String appName = getString(R.string.app_name);
	   
	   // start intent
	   String msg = appName + " " + version + " " + getString(R.string.about_support_text) + " " + user + " (+" + prefix + ")"; 
	   Intent emailIntent = new Intent(Intent.ACTION_SEND);
	   // EXTRA_EMAIL takes an array of addresses, even for a single recipient.
	   String[] aEmailList = {"support@mail.example"};
	   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
	   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, msg);
	   emailIntent.setType("plain/text");
	   startActivity(emailIntent);
	} 
	
	/**
	 * Ask the server whether the caller ID / phone number may be changed,<br>
	 * and if so let the user enter a new one.
	 */
	protected void correctPhoneClicked()
	{
		String url;
		
		// show progress dialog
        _progressDlg = new ProgressDialog(this);
        _progressDlg.setMessage("Checking callerID...");
        _progressDlg.setIndeterminate(true); 
        _progressDlg.setCancelable(false);
        _progressDlg.show(); 

		// get parameters
        String sipyUser = _db.getString(Prefs.KEY_INTERNAL_ID, "");
        // The tip is computed from the same internal id that is sent as phone, so both must come
        // from the same stored value.
        String tip = String.valueOf(SipClientApplication.calcTip(sipyUser));

		// send to the server
		
		url = "https://reg.service.example/bgsound/canchange_callerid.php";
        SipClientApplication app = (SipClientApplication)getApplication();
		
		// The capacity of 10 only sizes the list; five pairs are added below.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
		nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
		nameValuePairs.add(new BasicNameValuePair("tip", tip));
		// The price plan is read from the application object at the moment of the request.
		nameValuePairs.add(new BasicNameValuePair("plan", String.valueOf(app._pricePlan)));
		nameValuePairs.add(new BasicNameValuePair("appb", Prefs.APPB));
		nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
		
		// send to server
		_serverApi.fetchSSLArrayAsync(
				getApplicationContext(), 
				nameValuePairs,
				true,
				url,
				0,
				new IFutureCallback<List<String>>()
				{
		    		// The reply is read by position: index 0 holds the status code, and when the
		    		// status matches SUCCESS_CODE, index 1 holds the can-change flag and index 2
		    		// holds the server's message.
		    		@Override
		    		public void futureCallbackSuccess(int requestcode, List<String> result)
		    		{     
		    			// get result fields
		    			String statusStr = result.get(0);
		    			// The status arrives as text and must parse as an integer before it is
		    			// compared with SUCCESS_CODE.
		    			int status = Integer.parseInt(statusStr);
	    				
	    				// check return status
	    				if (status == ServerApi.SUCCESS_CODE)
	    				{
	    					// get parts
	    					int canChange = Integer.valueOf(result.get(1));
	    					final String errorMsg = result.get(2);
	    					
	    					// Only 0 counts as a refusal; any other value, such as 1 or 2, lets
	    					// the user go on to enter a number.
	    					if (canChange == 0)
	    					{
	    						runOnUiThread(new Runnable()
	    						{
	    							@Override
	    							public void run()
	    							{
	    	    						// change not allowed, show server message
	    								_progressDlg.dismiss();
	    								Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show(); 
	    								Log.d(TAG, errorMsg);
	    							}
	    						});
	    					}
	    					else
	    					{
	    	    				// change allowed, ask user for the new caller ID
	    						runOnUiThread(new Runnable()
	    						{
	    							@Override
	    							public void run()
	    							{
	    								_progressDlg.dismiss();
	    		    					// getCallerID builds and shows a dialog, so it runs here
	    		    					// on the UI thread, after the progress dialog has been
	    		    					// dismissed.
	    		    					getCallerID();
	    								Log.d(TAG, "ask user for callerID"); 
	    							}
	    						});
	    					}
	    				}
	    				else
	    				{
	    					// server failure case
	    					
	    					// update app variables
	    			        SipClientApplication app = (SipClientApplication)getApplication();
	    					// A failing status is kept on the application object, while the user
	    					// only sees a generic toast.
	    					app._lastError = status;

	    					runOnUiThread(new Runnable()
    						{
    							@Override
    							public void run()
    							{
    					            Log.d(TAG, "ask change caller ID error");  
    	    						_progressDlg.dismiss();
    			    				Toast.makeText(getApplicationContext(), "Error completing the request - please contact support", Toast.LENGTH_LONG).show(); 
    							}
    						});
	    				}	    	
	    			}
		    		
		    		// Runs when no status reply arrives; reason and data are ignored, and the user
		    		// gets a short toast after the dialog is dismissed.
		    		@Override
		    		public void futureCallbackError(int requestCode, int reason, Object data)
		    		{
		    			runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
				    			Log.d(TAG, "email callback network error");
								_progressDlg.dismiss();
			    				Toast.makeText(getApplicationContext(), "Communication error, please contact support", Toast.LENGTH_SHORT).show(); 
			    			}
						});
		    		}
		        }); 		
	}
	
	/**
	 * Get caller ID from user
	 */
	protected void getCallerID()
	{
		// The dialog cannot be cancelled and has only an Ok button, so the user leaves it only by
		// entering a number that passes the length check; a number that fails opens a fresh dialog
		// through a recursive call.
		AlertDialog.Builder alert = new AlertDialog.Builder(AboutActivity.this);
		alert.setCancelable(false);
		alert.setTitle("My Phone");
		alert.setMessage("Enter your phone number");

		// Set an EditText view to get user input 
	    final EditText input = new EditText(AboutActivity.this); 
	    alert.setView(input);

	    // ok button
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			// get input string and check for correctness
			String callerID = "" + input.getText();
			String prefix = _db.getString(Prefs.KEY_SEL_PREFIX, "");
			// The length of prefix plus the cleaned number is checked, and that number is what
			// gets sent to the server.
			String number = PhoneUtil.cleanNumber(callerID, prefix);

			// check for valid length
			if (!PhoneUtil.isLegalLength(prefix + number))
			{
				// bad length
				Toast.makeText(getApplicationContext(), 
						R.string.about_correct_phone_err_phone, 
						Toast.LENGTH_LONG).show(); 
				
				// let user re enter
				getCallerID();
			}
			else
			{
				// good length, send to server
				updateServerCallerID(prefix + number);
			}
		}});
	
	  	alert.show();
	}
	
	/**
	 * Send the request to change caller ID to the server.
	 */
	protected void updateServerCallerID(final String callerID)
	{
		// Follows the same request pattern as correctPhoneClicked, sent to the update endpoint
		// with the new callerid and verified set to "0". On success, index 1 of the reply becomes
		// the application's _callerID.
		String url;
		
		// show progress dialog
        _progressDlg = new ProgressDialog(this);
        _progressDlg.setMessage("Updating callerID...");
        _progressDlg.setIndeterminate(true); 
        _progressDlg.setCancelable(false);
        _progressDlg.show(); 

		// get parameters
        String sipyUser = _db.getString(Prefs.KEY_INTERNAL_ID, "");
        String tip = String.valueOf(SipClientApplication.calcTip(sipyUser));

		// send to the server
		
		url = "https://reg.service.example/bgsound/update_callerid.php";
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
		nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
		nameValuePairs.add(new BasicNameValuePair("tip", tip));
		nameValuePairs.add(new BasicNameValuePair("callerid", callerID));
		nameValuePairs.add(new BasicNameValuePair("verified", "0"));
		nameValuePairs.add(new BasicNameValuePair("appb", Prefs.APPB));
		nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
		
		// send to server
		_serverApi.fetchSSLArrayAsync(
				getApplicationContext(), 
				nameValuePairs,
				true,
				url,
				0,
				new IFutureCallback<List<String>>()
				{
		    		@Override
		    		public void futureCallbackSuccess(int requestcode, List<String> result)
		    		{     
		    			// get result fields
		    			String statusStr = result.get(0);
		    			int status = Integer.parseInt(statusStr);
	    				
	    				// check return status
	    				if (status == ServerApi.SUCCESS_CODE)
	    				{
	    					// successful update
	    			        SipClientApplication app = (SipClientApplication)getApplication();
	    					// Set from the callback before the UI runnable is posted.
	    					// AccountActivity shows this field each time it resumes, so the new
	    					// number appears there.
	    					app._callerID = result.get(1);
	    					
	    					runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
		    						_progressDlg.dismiss();
		    						Toast.makeText(getApplicationContext(), "Your phone have been successfully changed", Toast.LENGTH_LONG).show(); 
		    						Log.d(TAG, "Caller ID changed");  

		    					}
							});
	    				}
	    				else
	    				{
	    					// server failure case
	    					
	    					// update app variables
	    			        SipClientApplication app = (SipClientApplication)getApplication();
	    					// As in correctPhoneClicked, only the status is kept, and the user
	    					// sees the same generic error toast.
	    					app._lastError = status;

	    					runOnUiThread(new Runnable()
    						{
    							@Override
    							public void run()
    							{
    					            Log.d(TAG, "update caller ID error");  
    	    						_progressDlg.dismiss();
    			    				Toast.makeText(getApplicationContext(), "Error completing the request - please contact support", Toast.LENGTH_LONG).show(); 
    							}
    						});
	    				}	    	
	    			}
		    		
		    		// Handles a transport failure the same way as in correctPhoneClicked: the
		    		// dialog is dismissed and a short toast is shown.
		    		@Override
		    		public void futureCallbackError(int requestCode, int reason, Object data)
		    		{
		    			runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
				    			Log.d(TAG, "email callback network error");
								_progressDlg.dismiss();
			    				Toast.makeText(getApplicationContext(), "Communication error, please contact support", Toast.LENGTH_SHORT).show(); 
			    			}
						});
		    		}
		        }); 		
	}
}
