/*
 * Sells call credit and restores a previous account. A buy button maps a price tier (5, 10 or 20)
 * and the application's `_pricePlan` to a product ID and a credit count. If billing setup
 * succeeded, it runs an in-app purchase; otherwise it opens `WebPayActivity`. A finished purchase
 * has its developer payload checked, is posted to the recharge endpoint, then consumed; on server
 * success the user must enter an email, which is posted before the activity finishes. A separate
 * chain (email, then emailed password, then check) replaces the stored account ID and tears down
 * the SIP engine. `_amount`, `_amountd`, `_productID` and `_random` are set by `startBuyCheckout`
 * and read later by the purchase callback; `_progressDlg` is reused by every network step.
 */
package com.lanbedex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.tapjoy.TapjoyConnect;
import com.lanbedex.bgsound.R;
import com.lanbedex.play_billing_util.IabHelper;
import com.lanbedex.play_billing_util.IabResult;
import com.lanbedex.play_billing_util.Inventory;
import com.lanbedex.play_billing_util.Purchase;
import com.lanbedex.utils.DB;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ServerApi;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements `OnOfferWallListener` so the activity itself can be passed as the listener to
 * `showOfferWall` in `earnSSAds`; the callbacks near the end of the class do little or nothing.
 */
public class PayActivity extends Activity implements OnOfferWallListener {
    private static final String TAG = "PayActivity";
    /**
     * Offer-wall publisher created in `onCreate`; `onResume`, `onPause` and `earnSSAds` check it
     * for null before use.
     */
    protected SSAPublisher _ssaPub = null;
    /**
     * Holds the latest progress dialog only: each network step assigns a new one here, and the
     * callbacks dismiss whatever this field refers to when they run.
     */
    protected ProgressDialog _progressDlg;
    /**
     * One `ServerApi` instance carries every HTTPS request this screen makes (recharge, email
     * update, password resend, password check).
     */
    protected ServerApi _serverApi = new ServerApi();
    /**
     * Created in `onCreate` and recreated in `onNewIntent`; read for the account ID under
     * `Prefs.KEY_INTERNAL_ID` and under the "Timeout" key.
     */
    protected DB _db;

    /**
     * `_amount` is the credit count for the chosen tier and `_amountd` is the tier itself. For
     * example, tier 10 on price plan 1 gives `_amount` 35. Both are posted to the recharge
     * endpoint.
     */
    protected int _amount;
    protected int _amountd;
    /**
     * Product ID of the purchase in progress; the purchase callback checks it for "android.test"
     * before treating a failure as fatal.
     */
    protected String _productID = "";
    /**
     * Per-checkout random hex nonce that ends the developer payload. It must keep the same value
     * from `launchPurchaseFlow` until `verifyDeveloperPayload` runs, or the check fails.
     */
    protected String _random = "";
    /**
     * Recreated on each `showEarnDlg` call; its button listeners dismiss it through this field.
     */
    Dialog _earnCreditDlg = null;
    
    // Request code for the in-app purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    protected IabHelper _mPlayHelper;
    /**
     * Stays false unless billing setup reports success; `startBuyCheckout` uses it to choose
     * in-app billing or the web checkout.
     */
    protected boolean _inAppBillingSupported = false;
    
    // Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        // Pairs each purchase with its result by index, so both lists are expected to have the
        // same length; it only logs.
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            for (int i=0; i<results.size(); i++){
                Log.d(TAG, "Consumption finished. Purchase: " + purchases.get(i) + ", result: " + results.get(i));
            }
        }
    };    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome. Credit is posted to the server before consumption starts, so
        // nothing is provisioned here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (_mPlayHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };    
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Recreates the DB helper when the running activity receives a new intent; nothing else
        // from the intent is read.
        super.onNewIntent(intent);
        Log.d(TAG, "+++++++ on new intent");
        _db= new DB(getApplicationContext());        
    }  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before `setContentView` below, because window
        // features cannot be changed after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.buy);

        // Draws the effect image at 70% opacity.
        SipClientApplication.setViewAlpha(findViewById(R.id.imgEffect), 0.7f);
        
        this._db= new DB(getApplicationContext());
   
        // The public key is built by concatenating string pieces; `IabHelper` uses the result to
        // check purchase signatures.
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkeJQAwT9A8osDI7";
        base64EncodedPublicKey+= "Fy3I0XRs+lJuAr/5qHxh4Da3qKneyuQR+5j7g6n2TKLHnn6zPxmOP7N2nyGd9";
        base64EncodedPublicKey+= "ros9c1Qmc2toj24SygdOLWV9tsrSNc0qSLh/UhWNpffHzZEUDpydsSXssm0ZZR5H4dw";
        base64EncodedPublicKey+= "WoBhLyGjCBH6dSQgyTMgHc+usBouNN2E/x3CiaXQ34kutdIrq00+kINXG0b3wNmBp";
        base64EncodedPublicKey+= "fT/wlJF5oOp2xGOhkj7nx0x2aM8iGyzXwicUtNNvSw7m17Jgf84qQfwZWC4ExhChXoUVE";
        base64EncodedPublicKey+= "TdoC+jNg4i5rZTKkLB1UAN58xKXulK00h0pRS+ZBSK";
        base64EncodedPublicKey+= "RSl+jLX2krcvf2Y9ld7P58QIDAQAB"; 
        
        // Create the helper, passing it our context and the public key to verify signatures with
        _mPlayHelper = new IabHelper(this, base64EncodedPublicKey);
        // Debug logging is switched on, so billing steps appear in the log.
        _mPlayHelper.enableDebugLogging(true);        

        // Setup runs asynchronously. Until its callback runs, `_inAppBillingSupported` stays false
        // and buy buttons fall back to the web checkout.
        _mPlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
  
                // On a failed setup the flag stays false and no inventory query is made.
                if (!result.isSuccess()) {
                    // In-app billing is not available; purchases fall back to PayPal
                    _inAppBillingSupported= false;
                    return;
                }
  
                // IAB is set up; consume any purchases still owned
                _mPlayHelper.queryInventoryAsync(true, null, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inv)
                    {
                        Log.d(TAG, "onQueryInventoryFinished finished");
                        _mPlayHelper.consumeAsync(inv.getAllPurchases(), mConsumeMultiFinishedListener);
                    }
                });                
                // Set right after the inventory query is queued, not after consumption finishes,
                // because the query is asynchronous.
                _inAppBillingSupported= true;
            }
        });
        
        // The returned value is not stored.
        _db.getString(Prefs.KEY_INTERNAL_ID, "");
   
        // The publisher instance is bound to this activity as its context.
        _ssaPub= SSAFactory.getPublisherInstance(this);        
        
        Log.d(TAG, "------- activity created");
        
    }
    
    @Override
    protected void onResume() {
        // Shows the credit count per tier for the current price plan. These numbers must match
        // `getAmountFromAmountd` (15/35/80 for plan 1, 6/14/30 otherwise), because that method
        // supplies the amount actually posted.
        super.onResume();   	
        SipClientApplication app= (SipClientApplication)getApplication();

        TextView text= (TextView)findViewById(R.id.txtMinutes1);        
    	if( app._pricePlan==1)
    		text.setText("15");
    	else
            text.setText("6");

        text= (TextView)findViewById(R.id.txtMinutes2);        
    	if( app._pricePlan==1)
    		text.setText("35");
    	else
            text.setText("14");        
        
        text= (TextView)findViewById(R.id.txtMinutes3);        
    	if( app._pricePlan==1)
    		text.setText("80");
    	else
            text.setText("30");        
        
        // Lifecycle events are forwarded to the offer-wall SDK only when a publisher exists.
        if( _ssaPub!=null) {
            Log.d(TAG, "supersonic onResume");
            _ssaPub.onResume(this);
        }
    }	

    @Override
    public void onBackPressed() {
        // Back is ignored while a progress dialog is showing, so the user cannot leave while a
        // purchase or server call is in flight.
        if( _progressDlg!=null && _progressDlg.isShowing() )
            return;
        finish();
    }	


    @Override
    protected void onPause() {
        super.onPause();
    	    	
    	if(_ssaPub!=null) {
            Log.d(TAG, "supersonic onPause");    		
    	    _ssaPub.onPause(this);
    	}
    }

    /**
     * Disposes the helper and nulls the field; the billing callbacks test `_mPlayHelper == null`
     * and return early after this.
     */
    public void onDestroy() {
        // dispose of the in-app billing helper
        if( _mPlayHelper!=null )
            _mPlayHelper.dispose();
        _mPlayHelper= null;
        super.onDestroy();
    }
    

    /**
     * Dispatches on the clicked view's ID. The three buy buttons pass price tiers 5, 10 and 20,
     * the fourth opens the earn-credit dialog, and the reconnect button starts the
     * account-recovery chain.
     */
    public void clickHandler(View v) {  	
    		switch(v.getId()) {
    		case R.id.btnBuy1:
    			startBuyCheckout(5);
    			break;
    		case R.id.btnBuy2:
    			startBuyCheckout(10);
    			break;
    		case R.id.btnBuy3:
    			startBuyCheckout(20);
    			break;
    		case R.id.btnBuy4:
    			showEarnDlg();
    			break;
    		case R.id.btnReconnect:
    			reconnectToAccount();
    			break;
    		default:
    			break;
    		}
    }

    /**
     * Builds a new cancelable dialog on each call. Each offer-wall button dismisses it before
     * launching its wall, and two further buttons are hidden.
     */
    public void showEarnDlg() {
    	this._earnCreditDlg= new Dialog(this);
    	_earnCreditDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	_earnCreditDlg.setContentView(R.layout.earn_credit);
    	_earnCreditDlg.setCancelable(true);

        SipClientApplication app= (SipClientApplication)getApplication();
    	
    	ImageButton btnTapjoy= (ImageButton)_earnCreditDlg.findViewById(R.id.btnTapjoy); 
    	btnTapjoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	_earnCreditDlg.dismiss();
            	earnTapjoy();
            }
        });
    	
    	ImageButton btnSSAds= (ImageButton)_earnCreditDlg.findViewById(R.id.btnSSads);
    	btnSSAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	_earnCreditDlg.dismiss();
            	earnSSAds();
            }
        });
 
    	ImageButton btnNativeX= (ImageButton)_earnCreditDlg.findViewById(R.id.btnNativeX);
    	btnNativeX.setVisibility(View.GONE);
    	
    	ImageButton btnTokenAds= (ImageButton)_earnCreditDlg.findViewById(R.id.btnTokenAds);
    	btnTokenAds.setVisibility(View.GONE);
    	
        Button btnCancel= (Button)_earnCreditDlg.findViewById(R.id.btnCancel); 
        btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	_earnCreditDlg.dismiss();
                }
            });
        
        _earnCreditDlg.show();    	
    }
    
    //******************** in-app *******************
    
	protected String getProductIDFromAmountd(int amountd) {
		String productID= "";
        SipClientApplication app= (SipClientApplication)getApplication();
		switch(amountd) {
		case 5:
			if( app._pricePlan==1)
				productID= "com.lanbedex.bgsound.0515";
			else
				productID= "com.lanbedex.bgsound.0506";
			break;
		case 10:
			if( app._pricePlan==1)
				productID= "com.lanbedex.bgsound.1035";
			else
				productID= "com.lanbedex.bgsound.1014";
			break;
		case 20:
			if( app._pricePlan==1)
				productID= "com.lanbedex.bgsound.2080";
			else
				productID= "com.lanbedex.bgsound.2030";
			break;
		default:
			break;
		}
		return productID;
	}
   
   /**
    * Maps a price tier to the credit count for the current plan. For example, tier 20 gives 80 on
    * plan 1 and 30 otherwise. Any other tier gives 0.
    */
   protected int getAmountFromAmountd(int amountd) {
        SipClientApplication app= (SipClientApplication)getApplication();
	   int am= 0;
		switch(amountd) {
		case 5:
			if( app._pricePlan==1)
				am= 15;
			else
				am= 6;
			break;
		case 10:
			if( app._pricePlan==1)
				am= 35;
			else
				am= 14;
			break;
		case 20:
			if( app._pricePlan==1)
				am= 80;
			else
				am= 30;
			break;
		default:
			break;
		}
		return am;
   }
   
   
   /**
    * Records the tier and credit count first, so both fields are set whichever checkout path
    * follows.
    */
   protected void startBuyCheckout(int amountd) {
	   this._amountd= amountd;
	   this._amount= getAmountFromAmountd(amountd);
	   
       if( _inAppBillingSupported==false ) {
        	   // The web fallback receives the tier (5, 10 or 20), not the credit count.
        	   startPaypalCheckout(amountd);
           return;
       }
       
       // The dialog cannot be cancelled; it is dismissed in `onActivityResult` or on a failure
       // branch of the purchase callback.
       this._progressDlg= new ProgressDialog(this);
       this._progressDlg.setMessage("Processing...");
       this._progressDlg.setIndeterminate(true);
       this._progressDlg.setCancelable(false);
       this._progressDlg.show();        
        
       _productID= getProductIDFromAmountd(amountd);
             
       // The internal ID here is read from the "Timeout" key, the same key that
       // `verifyDeveloperPayload` and `updateServerPurchased` read, so the payload and the server
       // request use one ID.
       String internalID= new DB(this).getString("Timeout", "");
       String tip= String.valueOf(SipClientApplication.calcTip(internalID));
       // A `SecureRandom` long in hex, such as "1f3a...", makes each payload unique.
       _random= Long.toHexString(new SecureRandom().nextLong());
       // The payload is the tip, then the internal ID, then the nonce. For example, tip 42, ID
       // "abc" and nonce "1f" give "42abc1f".
       String payload= tip+ internalID+ _random;
       _mPlayHelper.launchPurchaseFlow(this, _productID, RC_REQUEST, mPurchaseFinishedListener, payload);
      
   }
    
   // Callback for when a purchase is finished
   IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
           = new IabHelper.OnIabPurchaseFinishedListener() {
       // Runs after `handleActivityResult` passes the purchase result to this listener. It filters
       // out result code -1005 and failures, verifies the payload, posts the purchase to the
       // server and starts consumption.
       public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
       {
           Log.d(TAG, "Purchase finished: " + result + "r= " + result.getResponse() +
                   ", purchase: " + purchase);

           // if we were disposed of in the meantime, quit.
           if (_mPlayHelper == null) 
               return;
           // Response -1005 ends the callback with no message, server update or consumption.
           if( result.getResponse()==-1005 ) {
               return;
           }

           // A failure is reported and stops here unless the product ID contains "android.test";
           // for such products a failure falls through to the payload check.
           if (_productID.contains("android.test")==false && result.isFailure()) {
               complain("Error purchasing the product (" + result +") - you can try purchase with PayPal");
               _progressDlg.dismiss();
               return;
           }
           // A payload that differs from the one built at launch stops the flow before any server
           // update.
           if (!verifyDeveloperPayload(purchase)) {
               _progressDlg.dismiss();
               complain("Error purchasing the product - verification failed. Please contact support.");
               return;
           }

           Log.d(TAG, "Purchase successful.");
         
           // The order ID, the original purchase JSON and its signature are posted as TID, sigd
           // and sig.
           updateServerPurchased(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
           // Consumption starts as soon as the server request is queued, without waiting for the
           // server's reply.
           _mPlayHelper.consumeAsync(purchase, mConsumeFinishedListener);
       }
   };    
   
   /** Verifies the developer payload of a purchase. */
   boolean verifyDeveloperPayload(Purchase purchase) {
       // Rebuilds the expected payload from the same three parts as `startBuyCheckout` (tip,
       // "Timeout" ID, `_random`); `compareTo` returning 0 means the strings are equal.
       String payload = purchase.getDeveloperPayload();
       String internalID= new DB(this).getString("Timeout", "");
       String tip= String.valueOf(SipClientApplication.calcTip(internalID));
       String payLoad1= tip+ internalID+ _random;
       
       return payLoad1.compareTo(payload)==0;     
   }       
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Any activity result closes the checkout progress dialog before the helper handles it.
       _progressDlg.dismiss();
       Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
       if (_mPlayHelper == null) 
           return;

       
       // Pass on the activity result to the helper for handling
       if (!_mPlayHelper.handleActivityResult(requestCode, resultCode, data)) {
           // not handled, so handle it ourselves (here's where you'd
           // perform any handling of activity results not related to in-app
           // billing...
           super.onActivityResult(requestCode, resultCode, data);
       }
       else {
           // Log-only; the purchase itself is handled in `mPurchaseFinishedListener`.
           Log.d(TAG, "onActivityResult handled by IABUtil.");
       }
   }
   
    /**
     * The parameter is the price tier, sent as the "price" extra.
     */
    protected void startPaypalCheckout(int amount) {
        // The KEY_INTERNAL_ID entry holds the account ID, and it is sent as "user".
        String sipyUser= this._db.getString(Prefs.KEY_INTERNAL_ID, "");
        // The web checkout runs in `WebPayActivity`; this screen does not wait for a result from
        // it.
        Intent i= new Intent(getApplicationContext(), WebPayActivity.class);
        i.putExtra("user", sipyUser);
        i.putExtra("price", String.valueOf(amount));
        startActivity(i);
    }
    
    /**
     * Posts the purchase to the recharge endpoint. The reply list holds a status in element 0 and,
     * when the status is 0, the new balance in element 1.
     */
    protected void updateServerPurchased(String TID, String sigd, String sig) {
        this._progressDlg= new ProgressDialog(this);
        this._progressDlg.setMessage("Updating server...");
        this._progressDlg.setIndeterminate(true);
        this._progressDlg.setCancelable(false);
        this._progressDlg.show();
        
        // Unlike the email and reconnect requests, the "phone" value here comes from the "Timeout"
        // key, matching the payload.
        String sipyUser= this._db.getString("Timeout", "");
        String tip= String.valueOf(SipClientApplication.calcTip(sipyUser));	
        String url= "https://reg.billing-service.example/bgsound/billing_recharge_a.php";
    
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        
        nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
        nameValuePairs.add(new BasicNameValuePair("tip", tip));
        nameValuePairs.add(new BasicNameValuePair("TID", TID));
        nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(this._amount)));
        nameValuePairs.add(new BasicNameValuePair("amountd", String.valueOf(this._amountd)));
        nameValuePairs.add(new BasicNameValuePair("appb", "bgsound"));
        nameValuePairs.add(new BasicNameValuePair("sigd", sigd));
        nameValuePairs.add(new BasicNameValuePair("sig", sig));
        // This request sends the literal version "3"; the other requests send `ServerApi.VERSION`.
        nameValuePairs.add(new BasicNameValuePair("version", "3"));
        
        this._serverApi.fetchSSLArrayAsync(getApplicationContext(), nameValuePairs, true, url, 0, new IFutureCallback<List<String>>() {
        	@Override
        	public void futureCallbackSuccess(int requestcode, List<String> result) {
               	// A status that is not an integer makes `Integer.parseInt` throw
               	// `NumberFormatException`.
               	String statusStr= result.get(0);
               	int status= Integer.parseInt(statusStr);
                if( status==0 ) {
                   	String creditStr= result.get(1);
                	SipClientApplication app= (SipClientApplication)getApplication();
            		// The new balance from element 1 is stored on the application object as a
            		// float.
            		app._lastBalance= Float.parseFloat(creditStr);
            		
                    // Dialog changes are posted to the UI thread with `runOnUiThread`.
                    runOnUiThread(new Runnable() {
                       	@Override
                     	public void run() {
                            _progressDlg.dismiss();
                           	// ask for the user's email so the account can be reconnected later
                    		getUserEmail();
                    		Log.d("PayActivity", "purchase updated in the server");
                    	}
                   	});
            	} else {
                    // The status is saved in `_lastError` before `showServerError` runs, because
                    // that method reads the code from the application object.
                    final SipClientApplication app= (SipClientApplication)getApplication();
            		app._lastError= status;
                    runOnUiThread(new Runnable() {
                       	@Override
                      	public void run() {
                            Log.d("PayActivity", "purchase error");
                            _progressDlg.dismiss();
                            showServerError();                            
                      	}
                   	});          		
            	}
        	}

        	@Override
        	public void futureCallbackError(int requestCode, int reason, Object data) {
                runOnUiThread(new Runnable() {
                	@Override
                  	public void run() {
                        Log.d("PayActivity", "purchase callback network error");
                        _progressDlg.dismiss();
                        Toast.makeText(getApplicationContext(), "Communication error", Toast.LENGTH_SHORT).show();
                  	}
                });          		
        	};
        });

        
        
    }

    /**
     * The dialog cannot be cancelled, and an empty entry reopens it, so it closes only after a
     * non-empty email is submitted.
     */
    protected void getUserEmail() {
    	AlertDialog.Builder alert= new AlertDialog.Builder( this);
    	alert.setCancelable(false);
    	alert.setTitle("Email");
    	alert.setMessage("Enter your email and we will send you a password so you can reconnect to your account");
        // Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			String value= "" + input.getText();
    			if( value.equalsIgnoreCase("") ) {
    		    	getUserEmail();
    		    } else {
    		    	updateServerWithEmail(value);
    		    }
    		}
    	});
    	alert.show();
    }
    
    /**
     * Posts the email for the account stored under `KEY_INTERNAL_ID`. On success it shows a
     * confirmation and finishes the activity.
     */
    protected void updateServerWithEmail(String email) {
        this._progressDlg= new ProgressDialog(this);
        this._progressDlg.setMessage("Sending email...");
        this._progressDlg.setIndeterminate(true);
        this._progressDlg.setCancelable(false);
        this._progressDlg.show();
        
        String sipyUser= this._db.getString(Prefs.KEY_INTERNAL_ID, "");
        String tip= String.valueOf(SipClientApplication.calcTip(sipyUser));	
        String url= "https://reg.billing-service.example/bgsound/update_email.php";
    
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        
        nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
        nameValuePairs.add(new BasicNameValuePair("tip", tip));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
        
        this._serverApi.fetchSSLArrayAsync(getApplicationContext(), nameValuePairs, true, url, 0, new IFutureCallback<List<String>>() {
        	@Override
        	public void futureCallbackSuccess(int requestcode, List<String> result) {
               	String statusStr= result.get(0);
               	int status= Integer.parseInt(statusStr);
                // Success is tested against `ServerApi.SUCCESS_CODE`, whereas the recharge reply
                // is compared with literal 0.
                if( status==ServerApi.SUCCESS_CODE ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _progressDlg.dismiss();
                            Toast.makeText(getApplicationContext(), "Your purchase was successfully finished", Toast.LENGTH_LONG).show();
                            finish();
                            Log.d(TAG, "purchase updated in the server");
                        }
                    });          		        	
            	} else {
               	
                    // Any other status is stored and reported through `showServerError`; the
                    // activity stays open.
                    final SipClientApplication app= (SipClientApplication)getApplication();
            		app._lastError= status;
                    runOnUiThread(new Runnable() {
                       	@Override
                      	public void run() {
                            Log.d(TAG, "purchase error");
                            _progressDlg.dismiss();
                            showServerError();                            
                      	}
                   	});          		
            	}
        	}

        	@Override
        	public void futureCallbackError(int requestCode, int reason, Object data) {
                runOnUiThread(new Runnable() {
                	@Override
                  	public void run() {
                        Log.d(TAG, "email callback network error");
                        _progressDlg.dismiss();
                        Toast.makeText(getApplicationContext(), "Communication error, please contact support", Toast.LENGTH_SHORT).show();
                  	}
                });          		
        	};
        });
    }
    //*** messages:
    protected void showServerError() {
    	// ERR_USER_ALREADY_EXISTS and ERR_UDID show nothing. A code not listed here shows the
    	// dialog with an empty message.
    	int lastError= ((SipClientApplication)getApplication())._lastError; 
        // `msg` starts empty and stays empty for any code the switch does not handle.
        String msg= "";
        switch(lastError) {
            case ServerApi.ERR_SETTING:
                msg= "Country not found, please contact support";
                break;
            case ServerApi.ERR_INCORRECT_NUMBER:
                msg= "Incorrect number, please contact support";
                break;
            case ServerApi.ERR_USER_DOESNT_EXIST:
                msg= "The user doesn't exist, please contact support";
                break;
            case ServerApi.ERR_USER_ALREADY_EXISTS: // no message shown for this code
                return;
            case ServerApi.ERR_DB_ADD:
                msg= "Error adding to db, please contact support";
                break;
            case ServerApi.ERR_SIP:
                msg= "Sip db error, please contact support";
                break;
            case ServerApi.ERR_BILLING:
                msg= "Billing error, please contact support";
                break;
            case ServerApi.ERR_UPDATE_EMAIL:
                msg= "Error updating the email";
                break;
           	case ServerApi.ERR_PWD:
           		msg= "Bad password, please contact support";
           		break;
           	case ServerApi.ERR_UDID:
           		return; // no message shown for this code
            	 
        }
    	
    	// Shows an error dialog whose only button closes it.
    	AlertDialog.Builder builder= new AlertDialog.Builder(this);
    	builder.setTitle(R.string.alertTitleError);
    	builder.setMessage(msg);
    	builder.setCancelable(true);

    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
    		
    	});
    	
    	Dialog dialog= builder.create();
    	dialog.show();    	
    }    
    
    //****************** earning credits ****************
    
    protected void earnTapjoy() {
        // Each earn path first checks the application's earn flag, which shows a toast and stops
        // when the flag is off.
        if( isEarnEnabled()==false )
            return;        
    	String user= _db.getString(Prefs.KEY_INTERNAL_ID, "");
    	// The offer wall is tied to the account ID from KEY_INTERNAL_ID.
    	TapjoyConnect.getTapjoyConnectInstance().setUserID(user);
    	// The offer wall opens for the user ID set on the line above.
    	TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }
    
    /**
     * Returns silently when no publisher exists; otherwise it opens the offer wall with no extra
     * parameters and this activity as its listener.
     */
    protected void earnSSAds() {
        if( isEarnEnabled()==false )
            return;
        if( _ssaPub==null )
            return;

        
        String user= _db.getString(Prefs.KEY_INTERNAL_ID, "");    	
        Map<String, String> params= null;
    	// The first argument is an application key string, and the account ID is passed as the
    	// user.
    	_ssaPub.showOfferWall("311196c5", user, params, this);
    }
    
    /**
     * Returns the application's `_earnCredit` flag; when the flag is false it also shows a long
     * toast.
     */
    protected boolean isEarnEnabled() {
        Log.d(TAG, "------- earn credit - check");
    	SipClientApplication app= (SipClientApplication)getApplication();
        if( app._earnCredit==false ) {
            Toast.makeText(getApplicationContext(), "Sorry, this option is currently not enabled", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    
    /**
     * Offer-wall events are not acted on here: the callbacks below are empty or only log.
     */
    @Override
    public void onOWGeneric(String eventKey, String message) {
    	
    }

    @Override
    public void onOWAdClosed() {
    	
    }    
    
    @Override
    public void onOWShowSuccess() {
    }
    
    @Override
    public void onOWShowFail(String reason) {
        Log.d("devlog",reason );
            }
    
    /**
     * Returns true without using the credit counts it receives.
     */
    @Override
    public boolean onOWAdCredited(int credits, int totalCredits,
    boolean totalCreditsFlag) {
    	return true;
    }

	@Override
	public void onGetOWCreditsFailed(String error) {
		
	}    

    /**
     * Logs the message at error level and then shows it in a dialog with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * The neutral button has no listener, so pressing it only closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }    
    

    /************** re-connect to account
    */
    String _reconnectEmail= "";
    
    /**
     * Starts account recovery. The entered email is kept in `_reconnectEmail` because the password
     * step sends it again later; an empty entry reopens this dialog, and Cancel ends the chain.
     */
    protected void reconnectToAccount() {
        AlertDialog.Builder alert= new AlertDialog.Builder( this);
        alert.setTitle("Enter your email");
        alert.setMessage("Enter your email and we will send you the password");
        // Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                _reconnectEmail= "" + input.getText();
                if( _reconnectEmail.equalsIgnoreCase("") ) {
                	reconnectToAccount();
                } else {
                    resendPwd(_reconnectEmail);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
    
    
    /**
     * Requests that a password be emailed for the account under `KEY_INTERNAL_ID`. Success opens
     * the password prompt.
     */
    protected void resendPwd(String email) {
        _progressDlg= new ProgressDialog(this);
        _progressDlg.setMessage("Sending email...");
        _progressDlg.setIndeterminate(true);
        _progressDlg.setCancelable(false);
        _progressDlg.show();
        
        String sipyUser= this._db.getString(Prefs.KEY_INTERNAL_ID, "");
        String tip= String.valueOf(SipClientApplication.calcTip(sipyUser));	
        String url= "https://reg.billing-service.example/voicechange/resend_pwd.php";
    
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        
        nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
        nameValuePairs.add(new BasicNameValuePair("tip", tip));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
        
        this._serverApi.fetchSSLArrayAsync(getApplicationContext(), nameValuePairs, true, url, 0, new IFutureCallback<List<String>>() {
            @Override
            public void futureCallbackSuccess(int requestcode, List<String> result) {
                    String statusStr= result.get(0);
                    int status= Integer.parseInt(statusStr);
                // Any non-success status is stored in `_lastError`, but the user sees the fixed
                // "email does not exist" toast instead of `showServerError`.
                if( status==ServerApi.SUCCESS_CODE ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _progressDlg.dismiss();
                            Toast.makeText(getApplicationContext(), "The email was sent to your account", Toast.LENGTH_LONG).show();
                            getReconnectPwd();
                            Log.d(TAG, "email with password resent");
                        }
                    });                          
                } else {
                    final SipClientApplication app= (SipClientApplication)getApplication();
                    app._lastError= status;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "send email error");
                            _progressDlg.dismiss();
                            Toast.makeText(getApplicationContext(), "The email does not exist, please contact support", Toast.LENGTH_LONG).show();
                        }
                    });                         
                }
            }

            @Override
            public void futureCallbackError(int requestCode, int reason, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "email callback network error");
                        _progressDlg.dismiss();
                        Toast.makeText(getApplicationContext(), "Communication error, please contact support", Toast.LENGTH_SHORT).show();
                    }
                });                         
            };
        });
    }

    
    
    /**
     * Asks for the emailed password; an empty entry reopens the prompt, and Cancel ends the chain.
     */
    protected void getReconnectPwd() {
        AlertDialog.Builder alert= new AlertDialog.Builder( this);
        alert.setTitle("Enter your password");
        alert.setMessage("Enter the password we have sent to your email");
        // Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value= "" + input.getText();
                if( value.equalsIgnoreCase("") ) {
                    getReconnectPwd();
                } else {
                    // Sends the email saved by `reconnectToAccount` together with the typed
                    // password.
                    checkReconnectPassword(_reconnectEmail, value);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
    
    /**
     * Checks the email and password with the server. On success, element 1 of the reply is the
     * internal ID of the recovered account.
     */
    protected void checkReconnectPassword(String email, String pwd) {
        _progressDlg= new ProgressDialog(this);
        _progressDlg.setMessage("Checking password...");
        _progressDlg.setIndeterminate(true);
        _progressDlg.setCancelable(false);
        _progressDlg.show();

        String sipyUser= this._db.getString(Prefs.KEY_INTERNAL_ID, "");
        String tip= String.valueOf(SipClientApplication.calcTip(sipyUser));    
        String url= "https://reg.billing-service.example/voicechange/check_pwd.php";
    
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        
        nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
        nameValuePairs.add(new BasicNameValuePair("tip", tip));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
        nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
        
        this._serverApi.fetchSSLArrayAsync(getApplicationContext(), nameValuePairs, true, url, 0, new IFutureCallback<List<String>>() {
            @Override
            public void futureCallbackSuccess(int requestcode, List<String> result) {
                    String statusStr= result.get(0);
                    int status= Integer.parseInt(statusStr);
                if( status==ServerApi.SUCCESS_CODE ) {
                    String internalID= result.get(1);

                    // The KEY_INTERNAL_ID entry holds the account ID that every request sends as
                    // "phone". Overwriting it switches the account.
                    _db.putString(Prefs.KEY_INTERNAL_ID, internalID);
                    // free the previous sip engine
                    SipClientApplication app= (SipClientApplication)getApplication();
                    // The engine is destroyed only if it was initialized, but both flags are
                    // cleared either way, so the application marks the engine as neither
                    // initialized nor registered.
                    if( app.sipInitialized)
                        app.sip.destroy(true);
                    app.sipInitialized= false;
                    app.sipRegistered= false;


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _progressDlg.dismiss();
                            Toast.makeText(getApplicationContext(), "You have successfully switched to your old account", Toast.LENGTH_LONG).show();

                            // The caller receives `RESULT_CANCELED` even though the account switch
                            // succeeded.
                            setResult(RESULT_CANCELED);
                            finish();
                            Log.d(TAG, "account switched");
                        }
                    });                          
                } else {
                    final SipClientApplication app= (SipClientApplication)getApplication();
                    app._lastError= status;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "account switch error");
                            _progressDlg.dismiss();
                            // Every non-success status is shown as a wrong password; the code is
                            // still saved in `_lastError`.
                            Toast.makeText(getApplicationContext(), "The password is incorrect", Toast.LENGTH_LONG).show();
                        }
                    });                         
                }
            }

            @Override
            public void futureCallbackError(int requestCode, int reason, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "email callback network error");
                        _progressDlg.dismiss();
                        Toast.makeText(getApplicationContext(), "Communication error, please contact support", Toast.LENGTH_SHORT).show();
                    }
                });                         
            };
        });
    }    
    

    
}
