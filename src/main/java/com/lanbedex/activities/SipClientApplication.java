/*
 * Holds app-wide state and coordinates the app's main services: it builds the list of background
 * sound effects and preloads them into a SoundPool at startup, fetches account settings and the
 * balance from a web endpoint, and drives the SIP stack. Server replies and SIP events update
 * public and package-level fields, and then a broadcast with no extras is sent, so listeners read
 * the new state from these fields rather than from the intent. Settings must arrive first, because
 * they supply the SIP server that initCallSettings needs before reinitAndRegisterSip will start
 * registration. Static helpers cover reversible number transforms, request checksums and small
 * view utilities.
 */
package com.lanbedex.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import com.lanbedex.bgsound.R;
import com.lanbedex.sip.Sip;
import com.lanbedex.utils.DB;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ServerApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SipClientApplication extends Application {
	/**
	 * Action names broadcast by broadcastChange; the intents carry no extras, so a receiver must
	 * read the matching fields of this object, such as _lastBalance or sipRegistered.
	 */
	public static final String ACTION_INITFINISHED = "com.intcalls.initfinished";
	public static final String ACTION_CREDIT = "com.intcalls.creditchange";
	public static final String ACTION_CALLFINISHED = "com.intcalls.callfinished";
	public static final String ACTION_NETWORK = "com.intcalls.networkchange";
	public static final String ACTION_REGISTERED = "com.intcalls.sipregistered";

	public Sip sip = null;
	/**
	 * One shared CallData instance, refilled by initCallSettings on each reinit and handed to
	 * Sip.initialize.
	 */
	private Sip.CallData calldata = new Sip.CallData();

	/**
	 * Set true only by the INITIALIZED and REGISTERED events in sipServiceReceiver, and cleared by
	 * DESTROYED or at the start of each reinit.
	 */
	public boolean sipInitialized = false;
	public boolean sipRegistered = false;
	public boolean incall = false;

	private static final int REGISTER_NOTIF_ID = 1;
	private static final String TAG = "SipClientApplication";
	
	public int _lastError = 0;
	public String _lastErrorStr = "";
	public String _callerID = "";
	
	double _lastBalance;
	int _pricePlan;
	String _openUrlPhone;
	boolean _earnCredit;
	boolean _notifMsgReceivedBG;
	boolean _notifMsgShowOnViewAppear;
	boolean _needinit;
	boolean _needregister;
	boolean _inBG;
	boolean _duringIAP;
	public boolean _hasPaid;
	boolean _playBeep;
	String _sipServer = "";
	boolean _blockAni;
	boolean _notifMsgShowPopup;
	String _notifMsgTitle;
	String _notifMsgText;
	String _notifMsgUrl;
	boolean _allowTabSwitch;
	public boolean _earnTokenAds;
	public boolean _earnNativeX;
	public boolean _earnSSAds;
	public boolean _earnTapjoy;
	String _msgUrl;
	boolean _showLocalPrice;
	ServerApi _serverApi = null;
	public DB _db = null;
	int _tryRegister;
	
	public SoundPool _soundPool;
	public int[] _soundIds = new int[18];
	/**
	 * Counts every load-complete callback, whatever its status, so it reaching _effects.size()
	 * means all loads finished, not that all succeeded.
	 */
	public int _soundsLoaded = 0;

	ArrayList<SoundEffect> _effects = new ArrayList<SoundEffect>();
	public int _currentEffect = 0;
	
	public PhoneUtil _phoneUtil;
	
	public final static String TEST_CALL_NAME = "Test Call";
	public final static String TEST_CALL_NUMBER = "500000000";
	
	
	/**
	 * Runs before onCreate, so only objects that need no Context are made here; the country table
	 * is ready as soon as the application object exists.
	 */
	public SipClientApplication() {
		_serverApi = new ServerApi();
		_phoneUtil = new PhoneUtil();
		_phoneUtil.init_countries();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// DB needs a Context, so it is created here rather than in the constructor.
		_db = new DB(this);
		// Must come before LoadSounds, which walks _effects to load each file.
		InitEffectNames();
		LoadSounds();
	}
	

	public Sip getSip() {
		return sip;
	}

	public boolean getSipInitialized() {
		return sipInitialized;
	}

	public void setSipInitialized(boolean sipInitialized) {
		this.sipInitialized = sipInitialized;
	}

	public boolean getSipRegistered() {
		return sipRegistered;
	}

	public void setSipRegistered(boolean sipRegistered) {
		this.sipRegistered = sipRegistered;
	}
	
	public Sip.CallData getCallData() {
		return calldata;
	}

	public static String getEncryptedNum(String numStr) {
		// Maps n to n*97+3171; for example "123" gives 15102, and getDecryptedNum reverses it.
		// Input that is not a whole number throws NumberFormatException.
		long num = Long.valueOf(numStr);
		return String.valueOf(num * 97 + 3171);
	}

	public static String getDecryptedNum(String numStr) {
		// Inverse of getEncryptedNum: (15102-3171)/97 = 123. Integer division quietly drops any
		// remainder from input that did not come from the forward transform.
		return String.valueOf((Long.valueOf(numStr) - 3171) / 97);
	}
	
	public static String getDecryptedStr(String str) {
		int space = 6;
		String dec = "";

		// Keeps only the first character of each 6-character block, so "aXXXXXbYYYYY" becomes
		// "ab"; a trailing block shorter than 6 characters is ignored.
		for (int i = 0; i < str.length() / space; i++) {
			String subs = str.substring(i * space, i * space + 1);
			dec += subs;

		}

		return dec;
	}

    public static String getDecryptedIP(String str) {
        int space = 6;
        String dec = "";
        int j = 0;
        boolean lastWasPoint;

        for (int i = 0; i < str.length() / space; i++) {
            String subs = str.substring(i * space, i * space + 1);
            j++;
            // True when nothing has been written yet or the last written character is a dot; a
            // zero is then treated as a leading zero and skipped.
            lastWasPoint = (dec.length() == 0 || dec.substring(dec.length() - 1, dec.length()).contentEquals(".")) ? true : false;
            if (!lastWasPoint || !subs.contentEquals("0")) {
                dec += subs;
            }
            // j counts blocks read, not characters kept, so the dots fall every three blocks even
            // when zeros were skipped.
            if (j == 3 || j == 6 || j == 9) {
                dec += ".";
            }

        }

        return dec;
    }
	
	public static int calcTip(String phone) {
		int tip = 0;
		boolean odd = true;
		// Weighted digit sum with weights alternating 7, 3, 7 and so on from the left, then times
		// 3 plus 5371; "123" gives 1*7+2*3+3*7=34 and 34*3+5371=5473. Any non-digit character
		// throws NumberFormatException.
		for (int i = 0; i < phone.length(); i++) {
			int num = Integer.parseInt(phone.substring(i, i + 1));
			if (odd) {
				tip += num * 7;
			} else {
				tip += num * 3;
			}
			odd = (odd) ? false : true;
		}

		int t = (tip * 3) + 5371;
		return t;

	}

	protected void InitEffectNames(){
		// The list order is the order in which LoadSounds assigns SoundPool ids. Each filename
		// must match an asset "sounds/effects/<name>.wav".
		_effects = new ArrayList<SoundEffect>();
		SoundEffect se = new SoundEffect("christmas2", "Christmas", "We Wish You a Merry Christmas", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("italy", "Italy", "Florence, Italy street noise", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("jungle", "Jungle", "Exotic jungle environment", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("waves", "Waves", "Walking on the beach side", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("sheeps", "Sheeps", "Farm - sheeps bleating", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("swimming_pool", "Swimming pool", "Kids in swimming pool", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("arena", "Arena", "Crowd cheering in arena", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("airport", "Airport", "Airport noise with announements", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("shower", "Shower", "I'm at the shower now..", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("fairground", "Fairground", "Merry-Go-Round in a fairground", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("playground", "Children playground", "Childrens playing in the park", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("restaurant", "Restaurant", "People in a restaurant", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("train", "Train", "Old train", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("tv", "TV", "Zapping between TV channels", SoundEffect.TYPE_LOCATION);		
		_effects.add(se);
		se = new SoundEffect("jackhammer", "Jackhammer", "Loud construction noise", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("helicopter", "Helicopter", "Helicopter over your head!", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("dogs", "Dogs",  "Many dogs barking", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("baby_crying", "Baby crying", "Annoying baby cry", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("traffic", "Highway", "Cars driving at high speed", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("bubbles", "Bubbles", "Boiling water", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("siren", "Siren", "Very annoying and loud siren", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("phone", "Phone", "Phone ringing", SoundEffect.TYPE_NOISE);		
		_effects.add(se);
		se = new SoundEffect("airhorn", "Air Horn", "Football game", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("bomb", "Bomb", "Battle zone", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("crash", "Car breaking", "Car accident", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("cuckoo", "Cuckoo clock", "Fun clock", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("grandfather_clock", "Old clock", "Old grandpa clock", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("elephant", "Elephant", "Elephant calling", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("gong", "Gong", "Oriental gong sound", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("horse", "Horse", "Horse whinny", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("kiss", "Kiss", "Kissssss", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("kuku", "Cock", "Wakup now!", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("missile", "Alarm", "Run for the shelter!", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("toilet", "Toilet flush", "Toilet flushing", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("whistle", "Whistle", "Hey babe", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("elevator", "Elevator", "Elevator door opening", SoundEffect.TYPE_SINGLE);		
		_effects.add(se);
		se = new SoundEffect("criketnight", "Crickets", "Crickets in the night", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("birds_evening", "Birds", "Birds sing and chat", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("bells", "Oriental bells", "Meditation mood", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("thunder_storm", "Thunderstorm", "Rain and thunders", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("spooky", "Spooky", "dark atmosphere sound", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("anthem_usa", "Anthem USA", "Best for official announcements", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
		se = new SoundEffect("happy_birthday", "Happy birthday", "Happy birthday song", SoundEffect.TYPE_ATMOSPHERE);		
		_effects.add(se);
	}

	
	protected void LoadSounds(){
		// At most 10 streams can play at once through the music stream; further plays are limited
		// by SoundPool.
		_soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Runs once for each load started below, asynchronously, after LoadSounds has
				// returned.
				_soundsLoaded++;
			}
		});

		int dur;
		int spid;
		
		AssetManager am = getAssets();

		// the media player is only used to read each effect's duration
		MediaPlayer mp = new MediaPlayer();
		for (int i = 0; i < _effects.size(); i++){
			// A file that fails to open or prepare is logged and skipped, so that effect keeps
			// whatever sound id and duration SoundEffect starts with.
			String filename = "sounds/effects/" + _effects.get(i).getFilename() + ".wav";
			try (AssetFileDescriptor afd = am.openFd(filename)) {
				
				long start = afd.getStartOffset();
				long end = afd.getLength();
				// reset returns the reused player to its idle state, which setDataSource requires
				// on every pass after the first.
				if (mp != null) mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), start, end);
				mp.prepare();
				dur = mp.getDuration();
				// Loaded from the same descriptor, which is still open inside the try block; the
				// try-with-resources closes it after this pass.
				spid = _soundPool.load(afd, 1);
				
				
				_effects.get(i).setSoundID(spid);
				_effects.get(i).setDuration(dur);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mp.release();

	}
	
	public boolean reinitAndRegisterSip() {
		
		boolean success = initCallSettings();
		if (success) {
			// Stays true until the first REGISTERED event clears it in sipServiceReceiver.
			_inInitSip = true;
			broadcastChange(ACTION_NETWORK);
			Log.d(TAG, "init sip with calldata: " + calldata);
			
			// The Sip object and both receivers are created only once; later calls reuse them, so
			// the receivers are never registered twice.
			if (sip == null) {
				sipInitialized = false;
				try {
				sip = new Sip(this.getApplicationContext());
				registerBroadcastReceiver();
				} catch (Exception ex) {
					Log.d(TAG, ex.getMessage());
				}
			}

			// deinitialize sip if already initialized
			if (sipInitialized) {	
				sip.destroy(true);
			}
			sipInitialized = false;
			sipRegistered = false;
			broadcastChange(ACTION_NETWORK);
			
			sip.initialize(calldata);
			sip.register();
		}
		return success;
		
	}
	
	/**
	 * Fills the shared calldata with a fixed set of call parameters, and reports success only when
	 * server, user and password are all non-empty. _sipServer stays empty until getInitialSettings
	 * succeeds, so calling this earlier returns false.
	 */
	public boolean initCallSettings() {
		calldata.user = "SIP_USER";
		calldata.pwd = "SIP_PASSWORD";
		calldata.sipserver = _sipServer;
		
		calldata.turnserver = "";
		calldata.stunserver = "";
		calldata.transport = "UDP";
		calldata.useIce = false;
		calldata.useStun = false;
		calldata.codec = "PCMA/8000";
		calldata.clockRate = 8000L;
		calldata.silenceDetection = false;
		calldata.echoCancellation = false;
		calldata.port = 6007L;
		calldata.autoRecord = true;
		
		// contentEquals throws on a null sipserver, so _sipServer must keep a non-null value.
		if (calldata.sipserver.contentEquals("") || calldata.user.contentEquals("") || calldata.pwd.contentEquals(""))
			return false;

		return true;
	}
	
	public void destroySip(){
		if (sip != null)
			sip.destroy(false);
	}
	
	public void showHomeScreen(){
		try{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		// Starting an activity from the application context, which is not an Activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		}catch(Exception ex){
			Log.d(TAG, ex.getMessage());
		}
		
	}

	public void destroySipAndQuit() {
		destroySip();
		showHomeScreen();
	}


	/**
	 * unregister the receivers for sip events and network changes
	 */
	private void unregisterBroadcastReceiver() {
		unregisterReceiver(sipServiceReceiver);
		unregisterReceiver(networkStateReceiver);
	}

	/**
	 * in order to receive a broadcast message, 1. define a receiver 2. register
	 * the receiver with a proper intentfilter
	 * */
	private void registerBroadcastReceiver() {
		IntentFilter sipMessageReceiverIntentFilter = new IntentFilter();
		sipMessageReceiverIntentFilter.addAction(Sip.ACTION_NOTIFY);
		// Only broadcasters holding Sip.PERMISSION_NOTIFY can deliver to this receiver.
		registerReceiver(sipServiceReceiver, sipMessageReceiverIntentFilter, Sip.PERMISSION_NOTIFY, null);

		IntentFilter netMessageReceiverIntentFilter = new IntentFilter();
		netMessageReceiverIntentFilter
				.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkStateReceiver, netMessageReceiverIntentFilter);

	}

	private BroadcastReceiver sipServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				Log.d(TAG, "message in from receiver");
				// A missing or wrong-typed extra makes the cast or the switch throw, and the catch
				// below only logs it.
				Sip.SipEvent event = (Sip.SipEvent) intent
						.getSerializableExtra("sipevent");

				switch (event) {
				case INITIALIZED:
					Log.d(TAG, "sip initialized");
					sipInitialized = true;
					break;
				case REGISTERED:
					// Only the first REGISTERED after a reset updates state and broadcasts, so
					// repeated registration refreshes do not resend ACTION_NETWORK.
					if (!sipRegistered) {
						Log.d(TAG, "sip registered");
						sipRegistered = true;
						broadcastChange(ACTION_NETWORK);
						_inInitSip = false;
					}
					break;
				case DESTROYED:
					Log.d(TAG, "sip destroyed");
					// Clears both flags so the next reinit starts from a known state.
					sipInitialized = false;
					sipRegistered = false;
					broadcastChange(ACTION_NETWORK);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				Log.d(TAG, ex.getMessage());
			}

		}

	};

	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "network change");
			// Only relays the change; listeners decide what to do with it by reading the current
			// flags.
			broadcastChange(ACTION_NETWORK);
		}

	};
	/**
	 * Guards getInitialSettings against overlapping requests; every exit path, success or error,
	 * sets it back to false.
	 */
	boolean _inGetSettings = false;
	
	public void getBalance(){
		Log.d(TAG, "start get credit");
		_lastError = 0;
		_lastErrorStr = "";

		// The stored internal id serves as the account phone value and as the input to calcTip.
		// Without it nothing is requested, but ACTION_CREDIT is still sent so listeners waiting on
		// it are not left hanging.
		String sipyUser = _db.getString(Prefs.KEY_INTERNAL_ID, "");
		
		if (sipyUser.contentEquals("")){
			broadcastChange(ACTION_CREDIT);
			return;
		}
		
		String tip = String.valueOf(calcTip(sipyUser));
		String url = "https://reg.example/bgsound/get_balance.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
		nameValuePairs.add(new BasicNameValuePair("tip", tip));
		nameValuePairs.add(new BasicNameValuePair("appb", Prefs.APPB));
		nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));

		ServerApi api = new ServerApi();
		api.fetchSSLArrayAsync(getApplicationContext(), nameValuePairs, true, url, 0, new IFutureCallback<List<String>>(){

			@Override
			public void futureCallbackSuccess(int requestcode,
					List<String> result) {
				Log.d(TAG, "got credit");
				// Reply layout: item 0 is the status code, and item 1 is the balance when the
				// status is success.
				String statusStr = result.get(0);
				int status = Integer.parseInt(statusStr);
				
				if (status == ServerApi.SUCCESS_CODE){
					String creditStr = result.get(1);
					// Parsed as float and widened into the double field.
					_lastBalance = Float.parseFloat(creditStr);
					
				}else{
					_lastError = status;
					_lastErrorStr = ServerApi.GetErrorText(_lastError);
				}
				
				// Sent after the fields are written, so a receiver always reads the new balance or
				// error.
				broadcastChange(ACTION_CREDIT);
				
				
			}

			@Override
			public void futureCallbackError(int requestCode, int reason,
					Object error) {
				Log.d(TAG, "error getting credit");
				_lastError = ServerApi.ERR_SETTING;
				_lastErrorStr = "Communication error";
				broadcastChange(ACTION_CREDIT);
				
			}
			
			
		});
		
	}
	
	/**
	 * context is used only to show dialogs, so it should be an Activity context, since an
	 * AlertDialog needs a window to attach to.
	 */
	public void getInitialSettings(final Context context){
		if (_inGetSettings) return;
		_inGetSettings = true;
		
		Log.d(TAG, "start getInitialSettings");
		_lastError = 0;
		_lastErrorStr = "";

		String sipyUser = _db.getString(Prefs.KEY_INTERNAL_ID, "");
		
		if (sipyUser.contentEquals("")){
			_inGetSettings = false;
			return;
		}
		
		// The initial prefix stored on the device is sent with the request, as an empty string
		// when none is stored.
		String prefix = _db.getString(Prefs.KEY_INITIAL_PREFIX, "");
		String tip = String.valueOf(calcTip(sipyUser));
		String url = "https://reg.example/bgsound/init2.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("phone", sipyUser));
		nameValuePairs.add(new BasicNameValuePair("tip", tip));
		nameValuePairs.add(new BasicNameValuePair("appb", Prefs.APPB));
		nameValuePairs.add(new BasicNameValuePair("prefix", prefix));
		nameValuePairs.add(new BasicNameValuePair("version", ServerApi.VERSION));

		ServerApi api = new ServerApi();
		api.fetchSSLArrayAsync(getApplicationContext(), nameValuePairs, true, url, 0, new IFutureCallback<List<String>>(){

			@Override
			public void futureCallbackSuccess(int requestcode,
					List<String> result) {
				Log.d(TAG, "got initial settings");
				String statusStr = result.get(0);
				int status = Integer.parseInt(statusStr);
				
				// Reply layout used here: 0 status, 2 price plan, 3 balance, 4 SIP server, 5
				// earn-credit flag, 6 show-message flag, 7 message text, 8 message link, 11 paid
				// marker. Indexes 1, 9 and 10 are not read.
				if (status == ServerApi.SUCCESS_CODE){
					_pricePlan = Integer.parseInt(result.get(2));
					
					// Price plan 999 shows the unsupported-country dialog; the other fields are
					// still stored.
					if (_pricePlan == 999)
						mHandler.post(new Runnable() { public void run() { showCountryIsNotSupported(context); } });
					
					_lastBalance = Float.parseFloat(result.get(3));
					// Becomes the sipserver that initCallSettings checks, which is what allows a
					// later reinitAndRegisterSip to succeed.
					_sipServer = result.get(4);
					_earnCredit = result.get(5).equals("1");
					
					boolean showMsg = result.get(6).equals("1"); 
					if (showMsg){
						
						String msg = result.get(7);
						_msgUrl = result.get(8);

						mHandler.post(new Runnable() { public void run() { showMsgFromServer(context, msg); } });
						
					}
					String t = result.get(11);
					t = t + "";
					// _hasPaid becomes true when item 11 is anything but an empty string.
					_hasPaid = !t.equals("");
					
				}else{
					_lastError = status;
					_lastErrorStr = ServerApi.GetErrorText(_lastError);
				}
				
				
				Log.d(TAG, "broadcastChange: got initial settings");
				// Both broadcasts are sent on success and on a non-success status; on a
				// communication error only ACTION_CREDIT is sent, so ACTION_INITFINISHED never
				// fires on that path.
				broadcastChange(ACTION_INITFINISHED);
				broadcastChange(ACTION_CREDIT);
				_inGetSettings = false;
				
			}

			@Override
			public void futureCallbackError(int requestCode, int reason,
					Object error) {
				Log.d(TAG, "error getting credit");
				_lastError = ServerApi.ERR_SETTING;
				_lastErrorStr = "Error get setting";
				broadcastChange(ACTION_CREDIT);
				_inGetSettings = false;
				
			}
			
			
		});
		
	}
		
	public void showCountryIsNotSupported(Context context){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.alertTitleError);
		alertDialog.setMessage("This country is not supported");
		alertDialog.setCancelable(true);
		
		// A dialog button closes the dialog on its own, so an empty listener just dismisses it.
		alertDialog.setPositiveButton(R.string.wrnOK, 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				} 
		});	
		
		AlertDialog dialog = alertDialog.create();
		dialog.show();	

	}

	public void showMsgFromServer(final Context context, String msg){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Message");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(true);

		alertDialog.setNegativeButton(R.string.wrnOK, 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				} 
		});	
		
		// _msgUrl is read again when View is tapped, not when the dialog is built, so a settings
		// reply that arrives in between changes the link that opens.
		if (_msgUrl.length() > 0){
			alertDialog.setPositiveButton("View", 
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_msgUrl));
						context.startActivity(browserIntent);	

					} 
			});
		}
		
		
		AlertDialog dialog = alertDialog.create();
		dialog.show();	
	}
	
	public Bitmap getBitmapFromAsset(String strName) {
		  AssetManager assetManager = getAssets();
		 
		  InputStream istr = null;
		    try {
		        // Reads "Images/<name>.jpg" from assets; an open failure is only logged, and
		        // decoding then gets a null stream.
		        istr = assetManager.open("Images/"+strName + ".jpg");
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		  Bitmap bitmap = BitmapFactory.decodeStream(istr);
		  // The stream is closed whether or not decoding produced a bitmap.
		  try {
			  if (istr != null) istr.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  return bitmap;
		}
	
	
	public static void setViewAlpha (View view, float alphaValue){
		// A zero-length animation from and to the same alpha with fillAfter keeps that opacity
		// after it ends, so it works as a plain opacity setter. Starting another animation on the
		// view replaces it.
		AlphaAnimation alpha = new AlphaAnimation(alphaValue, alphaValue);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		view.startAnimation(alpha);
	}
	
	
	public static View getViewByPosition (int position, ListView listView) {
		// Visible rows are firstVisible through firstVisible+childCount-1; with first 5 and 4
		// children that is 5..8, so position 7 returns child 2.
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (position < firstListItemPosition || position > lastListItemPosition ) {
		    // A row that is off screen is built fresh by the adapter with no view to reuse, so it
		    // is detached from the list and edits to it do not appear on screen.
		    return listView.getAdapter().getView(position, null, listView);
		} else {
		    final int childIndex = position - firstListItemPosition;
		    return listView.getChildAt(childIndex);
		}
	}
	
	private void broadcastChange(String event){
		// A broadcast with only an action and no extras; receivers read the state from this
		// object's fields.
		Intent i = new Intent(event);
		sendBroadcast(i);

	}
	 
	 public void startDelayedCredit(){
	    	Log.d(TAG, "start delayed credit");
	    	
	    	// Removing before posting restarts both timers on every call instead of stacking them:
	    	// ACTION_CALLFINISHED goes out 1 s after the last call, and a balance refresh starts 3
	    	// s after it.
	    	mHandler2.removeCallbacks(delayedCallFinishedTask);
	    	mHandler2.postDelayed(delayedCallFinishedTask, 1000);
	    	
	        mHandler.removeCallbacks(delayedCreditTask);
	        mHandler.postDelayed(delayedCreditTask, 3000);

	    }
	    
	    /**
	     * True while a reinit is waiting for its first REGISTERED event.
	     */
	    boolean _inInitSip = false;
	    /**
	     * Both handlers are created with the Application on the same looper; keeping them separate
	     * lets the credit and call-finished timers be cancelled separately.
	     */
	    private Handler mHandler = new Handler();
	    private Handler mHandler2 = new Handler();


	    private Runnable delayedCallFinishedTask = new Runnable() {
			@Override
	        public void run() {

				Log.d(TAG, "broadcast call finished");
				broadcastChange(ACTION_CALLFINISHED);
				
	        }
	    };
	    
	    private Runnable delayedCreditTask = new Runnable() {
			@Override
	        public void run() {
				
	            Log.d(TAG, "broadcast delayed credit");
	            // getBalance reports its outcome through ACTION_CREDIT, so listeners see the
	            // refreshed balance after the call-finished broadcast.
	            getBalance();
				
	        }
	    };
}
