/*
 * Shows a payment page in a WebView and tells the caller whether the flow reached its completion
 * page. onCreate maps the price extra to a hosted button id, then posts a form carrying that id
 * and the user extra. It also watches each navigation for the completion URL. Pressing Back ends
 * the activity with RESULT_OK if that URL was seen and RESULT_CANCELED otherwise.
 */
package com.lanbedex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanbedex.bgsound.R;

import org.apache.http.util.EncodingUtils;

public class WebPayActivity extends Activity {
	
	WebView mWebView;
	/**
	 * Set only by shouldOverrideUrlLoading; read on Back to pick the result code.
	 */
	boolean _result=false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = this;
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The WebView reports 0 to 100 and the window progress bar takes 0 to 10000, so 50
                // becomes 5000.
                activity.setProgress(progress * 100);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Error loading the page: " + description, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onPageFinished(WebView view, final String url) {

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            	// Once any navigation reaches the completion page, _result stays true; returning
            	// false lets the WebView load every URL itself.
            	if (url.contains("pp_return_form_complete_android.php")) {
            		_result=true;
            	}
            	return false;
            }
        });
		Intent i = getIntent();
		String user=i.getStringExtra("user");
		String price=i.getStringExtra("price");
		String bid="";
		// Only 5, 10 and 20 map to a button id; any other price leaves bid empty and the form is
		// still posted.
		if (price.contentEquals("5")) {
			bid="BUTTON_ID_5";
		} else if (price.contentEquals("10")) {
			bid="BUTTON_ID_10";
		} else if (price.contentEquals("20")) {
			bid="BUTTON_ID_20";
		}
		String url="https://www.paypal.com/cgi-bin/webscr";
		String postData="hosted_button_id="+bid+"&cmd=_s-xclick&custom="+user;
		
		// JavaScript is enabled before the form is posted.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	      // Check if the key event was the Back button
	      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    	  
	    	  if (_result)
	    	  {
			      // getParent is non-null only for an embedded child activity, so the result is
			      // set on the parent in that case and on this activity otherwise.
			      int result = Activity.RESULT_OK;
			    Intent data = new Intent();
			
			    //set the result you want to return from this activity
			    if(getParent() == null)
			    {
			        setResult(result, data); }
			    else
			    {
			        getParent().setResult(result, data);
			    } 
			    //close this activity
			    finish(); 
	    	  } else {
	    		  int result = Activity.RESULT_CANCELED;
	    		  Intent data = new Intent();
	  		
	  		    //set the result you want to return from this activity
	  		    if(getParent() == null)
	  		    {
	  		        setResult(result, data); }
	  		    else
	  		    {
	  		        getParent().setResult(result, data);
	  		    } 
	  		    //close this activity
	  		    finish(); 
	    	  }
	      }
	      // Back also reaches the default handler, after finish() when Back was pressed.
	      return super.onKeyDown(keyCode, event);
	  }



}
