/*
 * Fetches data from HTTP(S) URLs, either as raw UTF-8 text or as the list of texts of the <string>
 * elements in an XML reply. Synchronous fetches open the connection through getInputStream and,
 * for lists, parse it with xmlToList. The async variants run those fetches on a new thread and
 * report to a caller-supplied IFutureCallback, tagged with the caller's request code.
 * fetchSSLArrayAsync instead uses an ExHttpClient built from a stored Context, and is the only
 * member that needs an instance. The integer error codes are shared with GetErrorText, which maps
 * them to user-facing messages.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerApi {

	public static final String TAG = "ServerAccess"; 

	public static final String INIT_URL = "https://reg.voiceapp.example/bgsound/init2.php";
	public static final String NEW_USER_URL = "https://reg.voiceapp.example/bgsound/new_user3.php";

	
	/**
	 * The async methods pass this code for every failure, whatever its cause; GetErrorText has no
	 * case for it, so it shows as "Other error".
	 */
	public static final int ERR_SETTING = -1; // general error
	public static final int ERR_INCORRECT_NUMBER = 1;
  public static final int ERR_USER_DOESNT_EXIST = 2;
  public static final int ERR_USER_ALREADY_EXISTS = 3;
  public static final int ERR_DB_ADD = 4;
  public static final int ERR_SIP = 5;
  public static final int ERR_BILLING = 6;
  public static final int ERR_UPDATE_EMAIL = 7;
  public static final int ERR_PWD = 8;
  public static final int ERR_CREDIT = 9;
  public static final int ERR_UDID = 10;

	public static final String GET_BALANCE_URL = "https://reg.voiceapp.example/bgsound/get_balance.php";
	public static final String RECHARGE_URL = "https://reg.voiceapp.example/bgsound/billing_recharge_a.php";
	public static final String UPDATE_EMAIL_URL = "https://reg.voiceapp.example/bgsound/update_email.php";
	public static final String VALIDATE_PAY_URL = "https://reg.voiceapp.example/bgsound/validate_pay.php";
	
	public static final String CAN_CHANGE_CALLER_ID = "https://reg.voiceapp.example/bgsound/canchange_callerid.php";
	public static final String UPDATE_CALLER_ID = "https://reg.voiceapp.example/bgsound/update_callerid.php";
	
	public static final String VER_UPDATE = "https://reg.voiceapp.example/bgsound/verupdate1.php";
	
	public static final String CHECK_PWD_URL = "https://reg.voiceapp.example/voicechange/check_pwd.php";
	public static final String RESEND_PWD_URL = "https://reg.voiceapp.example/voicechange/resend_pwd.php";
	
	public static final String EARN_LANBEDEX = "http://www.voiceapp.example/voicechanger/app_help/earn_lanbedex.php";
  public static final String COUNTRYCODE_URL = "https://reg.voiceapp.example/sipbilling1/getcountry.php";
  
  public static final String VERSION = "3";
  public static final String ERROR_LOG = "https://reg.voiceapp.example/bgsound/errorlog.php";
	
  /**
   * Zero, distinct from every ERR_ code; GetErrorText also maps it to "Other error".
   */
  public static final int SUCCESS_CODE = 0;
  
	/**
	 * Any failure, including a malformed URL, a timeout or an XML parse error, is logged and
	 * turned into a null return, so callers must treat null as failure.
	 */
	public static List<String> fetchArray(String surl) {
		List<String> lst = null;
		try {
	    Log.d(TAG, "fetchArray: " + surl);
	    URL url = new URL(surl);
	    InputStream is = getInputStream(url);
	    try {
			  lst = xmlToList(is);
	    } finally {
			is.close();
	    }

	    Log.d(TAG, "server result: " + lst);
		} catch (Exception e) {
	    Log.e(TAG, "failed to fetch from server " + e.getMessage());
	    lst = null;
	  }
		return lst;
	}
	
	// Collects the text of every <string> element; empty elements give ""
	public static List<String> xmlToList(InputStream src)throws Exception {
	    List<String> result = new LinkedList<String>();
 
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setIgnoringElementContentWhitespace(true);
	    dbf.setValidating(false);
	    dbf.setExpandEntityReferences(false);
	    DocumentBuilder db = dbf.newDocumentBuilder();

	    Document doc = db.parse(new InputSource(src));
	    // Merges adjacent text nodes so that the first child read below holds an element's whole
	    // text rather than a fragment.
	    doc.getDocumentElement().normalize();

	    NodeList nl = doc.getElementsByTagName("string");

	    Node n;
	    for(int i=0; i<nl.getLength(); ++i) {
	    	// Only the first child is read, so an element holding nested markup contributes just
	    	// the value of that first node.
	    	n = nl.item(i).getFirstChild();
	        if (n == null)
	        	result.add("");
	        else
	        	result.add(n.getNodeValue());
	    }
	    return result;
	}	
	
	/**
	 * Reads the body as UTF-8 in 1024-character chunks; any failure yields null rather than an
	 * exception.
	 */
	public static String fetchString(String surl) {
		String s = null;
		try {
	    Log.d(TAG, "fetchString: " + surl);
	    URL url = new URL(surl);
	    
	    InputStream is = getInputStream(url);
		final char[] buffer = new char[1024];
		final Writer writer = new StringWriter();
	    try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
	    } finally {
			is.close();
	    }
	    s = writer.toString();
	    
	    Log.d(TAG, "server result: " + s);
		} catch (Exception e) {
	    Log.e(TAG, "failed to fetch from server " + e.getMessage());
	    s = null;
	  }
		return s;
	}
	
	public static void fetchArrayAsync(final String surl, final int requestCode, final IFutureCallback<List<String>> callback) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
        try {
          // fetchArray catches its own exceptions, so a network or parse failure reaches the
          // callback as a success with a null list; the error path fires only if the success
          // callback itself throws.
          List<String> value = fetchArray(surl);
          // Runs on the new background thread, so the callback must marshal any UI work itself.
          callback.futureCallbackSuccess(requestCode, value);
        } catch (Exception e) {
          Log.e(TAG, "fetchArrayAsync", e);
          callback.futureCallbackError(requestCode, ERR_SETTING, e);
        }
				
			}
		}, "ServerAccess Thread");
		t.start();
	}
	
	/**
	 * The worker thread reads this field when it starts, not the method argument, so a later call
	 * on the same instance replaces the Context the thread sees.
	 */
	Context _sslcontext;
	
	public void fetchSSLArrayAsync(Context sslcontext, final List<NameValuePair> params, final boolean postRequest, final String surl, final int requestCode, final IFutureCallback<List<String>> callback) {
		_sslcontext = sslcontext;
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
			  DefaultHttpClient client = new ExHttpClient(_sslcontext);
			   
			  try {
				  HttpEntity resEntity = null;
				  if (postRequest) {
				    HttpPost httpPost = new HttpPost(surl);
				    // Form-encodes the name/value pairs as the POST body; for GET requests params
				    // is not used.
				    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				    HttpResponse response = client.execute(httpPost);
				    resEntity = response.getEntity();				    
				  } else {
					HttpGet httpGet = new HttpGet(surl);
					HttpResponse res = client.execute(httpGet);
				    resEntity = res.getEntity();
				  }
				  
				  // The HTTP status is not checked; whatever body comes back is parsed as XML, and
				  // a parse failure lands in the generic Exception branch.
				  List<String> result = xmlToList(resEntity.getContent());
	          callback.futureCallbackSuccess(requestCode, result);
				  
			  } catch (ClientProtocolException e) { 
				  callback.futureCallbackError(requestCode, ServerApi.ERR_SETTING, e);
				  e.printStackTrace();
			  } catch (IOException e) {
				  callback.futureCallbackError(requestCode, ServerApi.ERR_SETTING, e);
				  e.printStackTrace();
			  } catch (IllegalStateException e) {
				  callback.futureCallbackError(requestCode, ServerApi.ERR_SETTING, e);
				  e.printStackTrace();
			  } catch (Exception e) {
				  callback.futureCallbackError(requestCode, ServerApi.ERR_SETTING, e);
				  e.printStackTrace();
			  } finally {
				  // closes the response's connection with the client
				  client.getConnectionManager().shutdown();
			  }
			}
		}, "ServerAccess Thread");
		t.start();
	}
	
	public static void fetchStringAsync(final String surl, final int requestCode, final IFutureCallback<String> callback) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
        try {
          // As with fetchArrayAsync, failures arrive as a null value through
          // futureCallbackSuccess.
          String value = fetchString(surl);
          callback.futureCallbackSuccess(requestCode, value);
        } catch (Exception e) {
          Log.e(TAG, "fetchStringAsync", e);
          callback.futureCallbackError(requestCode, ERR_SETTING, e);
        }
			}
		}, "ServerAccess Thread");
		t.start();
	}
	
	/**
	 * URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c" (space as '+', not "%20"); null
	 * passes through unchanged.
	 */
	public static String encodeURIComponent(String str) {
		  try {
			  return str == null ? null : URLEncoder.encode(str, "UTF-8");
		  } catch (Exception e) {
			  Log.e(TAG,"failed to encode sting" + e.getMessage());
			  // UTF-8 is always supported, so this rethrow is reached only for unexpected library
			  // errors.
			  throw new RuntimeException(e);
		  }
	  }
	
	/**
	 * Checks only that some active network is connected or connecting; it never contacts the
	 * server. It returns false when the connectivity service or the active network is missing.
	 */
	public static boolean isServerReachable(Context context) {
    boolean r = false; 
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connManager != null) {
    	NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    	if (networkInfo != null)
    		r = networkInfo.isConnectedOrConnecting();
    }
    return r;
	}
  
  // Resolves the host and packs the first four address bytes little-endian into an int; -1 if unknown
  public static int lookupHost(String hostname) {
    InetAddress inetAddress;
    try {
      inetAddress = InetAddress.getByName(hostname);
    } catch (UnknownHostException e) {
      return -1;
    }
    byte[] addrBytes;
    int addr;
    addrBytes = inetAddress.getAddress();
    addr = ((addrBytes[3] & 0xff) << 24)
        | ((addrBytes[2] & 0xff) << 16)
        | ((addrBytes[1] & 0xff) << 8)
        |  (addrBytes[0] & 0xff);
    return addr;
  }
  
  public static InputStream getInputStream(final URL url) throws IOException {
	  URLConnection urlConn = url.openConnection();
	  // Both the connect and read timeouts are 20 seconds. The caller owns the returned stream and
	  // must close it.
	  urlConn.setConnectTimeout(20000); 
	  urlConn.setReadTimeout(20000);
	  InputStream is = urlConn.getInputStream();
  	  return is; 
  }
  
  
  /**
   * Codes without a case, including ERR_SETTING and SUCCESS_CODE, fall through to "Other error".
   */
  public static String GetErrorText(int error) {
    String errorText = "Other error";
    switch(error) {
    case ERR_INCORRECT_NUMBER:
      errorText = "Incorrect phone number: the number should be a real phone number in international format";
      break;
    case ERR_USER_DOESNT_EXIST:
      errorText = "The user doesn't exist";
      break;
    case ERR_USER_ALREADY_EXISTS:
      errorText = "This user already exists: login as an existing user";
      break;
    case ERR_DB_ADD:
      // Codes 4, 5 and 7 all show only a numbered internal-error message rather than a
      // description.
      errorText = "Internal error (4)";
      break;
    case ERR_SIP:
      errorText = "Internal error (5)";
      break;
    case ERR_BILLING:
      errorText = "Billing error";
      break;
    case ERR_UPDATE_EMAIL:
      errorText = "Internal error (7)";
      break;
    case ERR_PWD:
      errorText = "Wrong password: the password was resent to your email";
      break;
    case ERR_CREDIT:
      errorText = "Credit error";
      break;
    case ERR_UDID:
      errorText = "You already have an account for this device: login as an existing user - your username and password were just sent to your email";
      break;
    }
    return errorText;
  }
}
