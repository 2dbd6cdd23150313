/*
 * Wraps a pjsua2 endpoint for one SIP account and one call on Android, and reports progress to the
 * rest of the app through permission-protected broadcasts. The endpoint, account and current call
 * live in static fields shared by every instance. The CallData passed to initialize is kept per
 * instance and read later by register and makecall, so the expected order is initialize, then
 * register, then makecall or makecall_internal; hangup, dtmf and destroy act on what those set up.
 * pjsip callbacks on the nested account and call classes drive the flow: a successful registration
 * broadcasts REGISTERED, call state changes broadcast CALL_ANSWERED or DISCONNECTED, and the media
 * and stream callbacks wire audio ports and switch the AudioManager into and out of its in-call
 * setup.
 */
package com.lanbedex.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.lanbedex.utils.AsyncHelper;
import com.lanbedex.utils.DB;
import com.lanbedex.utils.Prefs;

import java.io.Serializable;
import java.util.ArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.OnStreamCreatedParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class Sip {
	private static final String TAG = "Sip";

	static {
		// Static initializers run in textual order, so this block runs before the static _ep
		// initializer below and the native pjsua2 library is loaded before the first Endpoint is
		// constructed.
		System.loadLibrary("pjsua2");
		System.out.println("Library loaded");
	}

	public enum PhoneState {UNINITIALISED, INITIALISED, REGISTERED, IN_CALL}

	/**
	 * Values sent as the "sipevent" extra of ACTION_NOTIFY broadcasts; this class raises
	 * INITIALIZED, REGISTERED, CALL_ANSWERED, DISCONNECTED and DESTROYED.
	 */
	public static enum SipEvent {INITIALIZED, REGISTERED, CALL_ANSWERED, CALL_INCOMING, DISCONNECTED, DESTROYED}

	public static final String ACTION_NOTIFY = "com.bgsound.sip.inform.ui";
	/** Signature permission of ACTION_NOTIFY: only this app sends and receives the SIP events. */
	public static final String PERMISSION_NOTIFY = "com.lanbedex.bgsound.permission.SIP_EVENT";

	/**
	 * Set by register; every call object created in makecall is bound to this account.
	 */
	public static LanbedexSipAccount _account = null;
	/**
	 * Built eagerly when the class loads. initialize builds it again if destroy has deleted it and
	 * set it to null.
	 */
	public static Endpoint _ep = new Endpoint();

	private static LanbedexSipLogWriter _logWriter;
	private static EpConfig _epConfig = new EpConfig();
	private static TransportConfig _sipTpConfig = new TransportConfig();
	private static AccountConfig _accCfg = null;
	/**
	 * Holds the call whose makeCall succeeded; hangup and dtmf act on it, and the next makecall
	 * deletes it and replaces it.
	 */
	public static LanbedexSipCall _currentCall = null;


	private volatile boolean _mute = false;
	private Context _context;


	/**
	 * Guards the setAudioInCall/unsetAudioInCall pair so the device mode and volume are saved once
	 * and restored once, even if stream callbacks repeat.
	 */
	static boolean isSetAudioMode = false;
	/**
	 * Device values captured when audio switches to call use and written back by unsetAudioInCall.
	 */
	static int savedVolume = 0;
	static int savedMode = 0;
	public static boolean speakerOn = false;
	private CallData calldata;
	public ArrayList<String> codecs;

	public Sip(Context context) {
		_context = context;
	}

	/**
	 * Puts audio into normal mode on the earpiece, with the voice-call stream soloed at 80% of its
	 * maximum; a maximum of 7 gives (int) 5.6 = 5. Unlike setAudioInCall, it overwrites savedMode
	 * but neither saves the volume nor sets isSetAudioMode.
	 */
	public void setdevice() {
		AudioManager localAudioManager = ((AudioManager) this._context.getSystemService(Context.AUDIO_SERVICE));
		savedMode = localAudioManager.getMode();
		Log.d(TAG, "savedMode done makecall-----" + String.valueOf(savedMode));
		localAudioManager.setMode(AudioManager.MODE_NORMAL);
		localAudioManager.setSpeakerphoneOn(false);
		Log.d(TAG, "savedMode done makecall-----" + String.valueOf(savedMode));
		localAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
		localAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (localAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * .8), 0);
	}

	/**
	 * Runs in the order pjsua2 requires: libCreate, libInit with the config, transport creation,
	 * then libStart. calldata is stored first, so register and makecall can read it even if
	 * startup fails. A failure in create, init or start is logged and returns early without
	 * broadcasting INITIALIZED. A transport failure is only printed, and startup continues.
	 */
	@SuppressWarnings("deprecation")
	public void initialize(CallData calldata) {
		this.calldata = calldata;
		Log.d(TAG, "initialize start: " + calldata);

		// destroy sets the endpoint to null, so a fresh Endpoint is needed to initialise again
		// after teardown.
		if (_ep == null)
			_ep = new Endpoint();
		try {
			_ep.libCreate();
		} catch (Exception e) {
			Log.e(TAG, "Error in pjsua_create() " + e.getMessage());
			return;
		}
		Log.d(TAG, "after create");

		// Override log level setting
		int LOG_LEVEL = 0;
		_epConfig.getLogConfig().setLevel(LOG_LEVEL);
		_epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
		LogConfig log_cfg = _epConfig.getLogConfig();
		_logWriter = new LanbedexSipLogWriter();
		log_cfg.setWriter(_logWriter);
		// Clears the CR and newline decoration bits so messages reach the writer without a
		// trailing line break; LanbedexSipLogWriter prints each one with println, which adds its
		// own.
		log_cfg.setDecor(log_cfg.getDecor() & ~(pj_log_decoration.PJ_LOG_HAS_CR
			.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

		// Set ua config
		UaConfig ua_cfg = _epConfig.getUaConfig();
		// Limits the library to one call at a time, which matches the single _currentCall slot.
		ua_cfg.setMaxCalls(1);

		{
			// Set media config
			MediaConfig mediaConfig = _epConfig.getMedConfig();

			if (calldata.silenceDetection) {
				mediaConfig.setNoVad(false); // enable silence detector
			} else {
				mediaConfig.setNoVad(true); // disable silence detector
			}

			// Mono audio at the clock rate from calldata; the sound device closes after one idle
			// second.
			mediaConfig.setChannelCount(1);

			Log.d(TAG,
				"extracted clockrate from codec: " + calldata.clockRate);
			mediaConfig.setClockRate(calldata.clockRate);
			mediaConfig.setSndAutoCloseTime(1);

			if (calldata.echoCancellation) {
				Log.d(TAG, "echo started");
				mediaConfig.setEcTailLen(200); // 200 ms tail length
				mediaConfig.setEcOptions(3);
			} else {
				mediaConfig.setEcTailLen(0);
			}
		}

		try {
			_ep.libInit(_epConfig);
		} catch (Exception e) {
			Log.e(TAG, "Error in libInit() " + e.getMessage());
			return;
		}

		// Binds the local SIP port from calldata. A transport is created here only when the
		// transport string is UDP in any letter case.
		_sipTpConfig.setPort(calldata.port);
		if ("UDP".equalsIgnoreCase(calldata.transport)) {
			try {

				_ep.transportCreate(
					pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, _sipTpConfig);
			} catch (Exception e) {

				System.out.println(e);
			}
			Log.d(TAG, "transport done");
		}

		// Start pjsua
		try {

			_ep.libStart();
		} catch (Exception e) {
			Log.e(TAG, "Error in libStart() " + e.getMessage());
			return;
		}


		Log.d(TAG, "init done");
		// Reached only when libStart succeeded.
		notifyUI(SipEvent.INITIALIZED);
	}

	/**
	 * Builds the identity sip:user@server and uses sip:server as both registrar and outbound
	 * proxy; user 100 and server pbx give sip:100@pbx. create sends the registration
	 * asynchronously and the outcome arrives in LanbedexSipAccount.onRegState; an error while
	 * creating the account is only logged.
	 */
	public void register() {
		String username = calldata.user;
		String password = calldata.pwd;

		String acc_id = "sip:" + username + "@"
			+ calldata.sipserver;
		String registrar = "sip:"
			+ calldata.sipserver;
		String proxy = "sip:" + calldata.sipserver;

		// AccountConfig
		_accCfg = new AccountConfig();
		_accCfg.setIdUri(acc_id);
		_accCfg.getRegConfig().setRegistrarUri(registrar);
		AuthCredInfoVector creds = _accCfg.getSipConfig().getAuthCreds();
		// Both vectors are cleared first, so exactly one credential and one proxy are configured.
		// Realm "*" lets pjsip answer a challenge from any realm, and data type 0 marks the
		// password as plain text.
		creds.clear();
		creds.add(new AuthCredInfo("Digest", "*", username, 0, password));
		StringVector proxies = _accCfg.getSipConfig().getProxies();
		proxies.clear();
		proxies.add(proxy);

		_accCfg.getNatConfig().setIceEnabled(false);

		try {
			_account = new LanbedexSipAccount(_accCfg);
			_account.create(_accCfg);
		} catch (Exception e) {
			Log.e(TAG, "Error adding account" + e.getLocalizedMessage());
		}
		Log.d(TAG, "register request done - wait for event");
	}

	/**
	 * Runs makecall on a background thread and returns true at once, so the real outcome shows
	 * only in the log and in later call-state broadcasts.
	 */
	public boolean makecall_internal(final String phone) {
		AsyncHelper.runInBackground(TAG, new Runnable() {
			@Override
			public void run() {
				try {
					Sip.this.makecall(phone);
				} catch (Exception ex) {
					Log.e(TAG, "Exception while starting call", ex);
				}
			}
		});
		return true;
	}

	/**
	 * Builds the target URI from the stored internal ID and the number, then places a one-audio,
	 * no-video call through the registered account. Returns false when makeCall fails or anything
	 * else throws, and true once the call has started; answer and hang-up arrive later through
	 * onCallState.
	 */
	public boolean makecall(final String phone) {
		try {
			DB db = new DB(this._context);
			// The stored value comes from the key KEY_INTERNAL_ID; the database is closed before
			// dialling.
			String internalID = db.getString(Prefs.KEY_INTERNAL_ID, "");
			db.close();
			String numtocall = "";
			// Interleave the stored internal ID with the dialled number
			int maxlen = Math.max(internalID.length(), phone.length());
			for (int i = 0; i < maxlen; i++) {
				if (i >= phone.length()) {
					numtocall += internalID.substring(i, maxlen);
					break;
				}
				if (i >= internalID.length()) {
					numtocall += phone.substring(i, maxlen);
					break;
				}
				numtocall += internalID.substring(i, i + 1) + phone.substring(i, i + 1);
			}
			String buddyUrl = "sip:" + numtocall + "@"
				+ calldata.sipserver;

			// The previous call's native object is deleted before the next call is created, since
			// only one call slot is kept.
			if (_currentCall != null) {
				_currentCall.delete();
				_currentCall = null;
			}
			// Call id -1 asks pjsua2 for a new outgoing call rather than wrapping an existing one.
			LanbedexSipCall call = new LanbedexSipCall(_account, -1);
			CallOpParam prm = new CallOpParam();
			CallSetting opt = prm.getOpt();
			opt.setAudioCount(1);
			opt.setVideoCount(0);
			try {
				call.makeCall(buddyUrl, prm);
			} catch (Exception e) {
				Log.e(TAG, "Error making call " + e.getLocalizedMessage());
				_currentCall = null;
				return false;
			}
			// Stored only after makeCall succeeds, so a failed attempt leaves no current call.
			_currentCall = call;

			Log.d(TAG, "done makecall" + String.valueOf(savedMode));
		} catch (Exception ex) {
			Log.e(TAG, "Exception while starting call", ex);
			return false;
		}
		return true;
	}

	/**
	 * Ends the current call with SIP status 603 Decline; library exceptions are printed and
	 * swallowed.
	 */
	public void hangup() {
		Log.d(TAG, "hangup request");
		{
			CallOpParam prm = new CallOpParam();
			prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
			try {
				_currentCall.hangup(prm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the digits on the current call and does nothing when there is none; failures are
	 * logged, not thrown.
	 */
	@SuppressWarnings("unused")
	public void dtmf(String dials) {
		Log.d(TAG, "dtmf request " + dials);
		try {
			if (_currentCall != null) {
				_currentCall.dialDtmf(dials);
			}
			Log.d(TAG, "after dtmf request " + dials);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "dtmf request failed" + dials);
		}
	}

	/**
	 * With sync true, the endpoint is torn down on the calling thread and no event is sent. With
	 * sync false, the same teardown runs in the background and then broadcasts DESTROYED.
	 * libDestroy errors are ignored so that delete and the null reset still happen, which lets
	 * initialize build a new endpoint later.
	 */
	public void destroy(boolean sync) {
		Log.d(TAG, "destory request");
		Runtime.getRuntime().gc();
		if (sync) {
			if (_ep != null) {
				try {
					_ep.libDestroy();
				} catch (Exception e) {
				}
				_ep.delete();
				_ep = null;
			}
		} else {
			AsyncHelper.runInBackground(TAG, new Runnable() {
				@Override
				public void run() {
					if (_ep != null) {
						try {
							_ep.libDestroy();
						} catch (Exception e) {
						}
						_ep.delete();
						_ep = null;
					}
					notifyUI(SipEvent.DESTROYED);
				}
			});
		}
	}

	/**
	 * Builds the codec id as name/clockRate/channels only while the list is null; codec PCMU at
	 * 8000 gives "PCMU/8000/1".
	 */
	private void initCodecs() {
		if (codecs == null) {
			codecs = new ArrayList<String>();
			String codec = calldata.codec + "/" + calldata.clockRate + "/1";
			codecs.add(codec);
		}
	}

	/**
	 * Sets every enumerated codec to priority 0, then PCMA/8000/1 to 255, the highest value. A
	 * library error stops the remaining steps and is printed.
	 */
	private void setCodecsPriorities() {
		try {
			CodecInfoVector codecs = _ep.codecEnum();
			for (int i = 0; i < codecs.size(); i++) {
				CodecInfo codecInfo = codecs.get(i);
				Log.d("devuser" , codecInfo.toString());
				_ep.codecSetPriority(codecInfo.toString(), (short) 0);
			}

			_ep.codecSetPriority("PCMA/8000/1", (short) 255);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d(TAG, "set codec  priority to 255");
	}

	/**
	 * Used by initialize, the background path of destroy, and the account and call callbacks.
	 */
	private void notifyUI(SipEvent event) {
		Intent intent = new Intent(ACTION_NOTIFY);
		// The enum travels as a Serializable extra under "sipevent"; receivers listen for
		// ACTION_NOTIFY and are registered with PERMISSION_NOTIFY.
		intent.putExtra("sipevent", event);
		_context.sendBroadcast(intent, PERMISSION_NOTIFY);
	}


	private static int currentApi = 0;

	/**
	 * Records the choice in the static speakerOn and applies it straight to the speakerphone
	 * route.
	 */
	public void toggleSpeaker(boolean b) {
		Log.d(TAG, "set speaker: " + b);
		speakerOn = b;
		if (speakerOn) {
			((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
		} else {
			((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
		}
	}

	/**
	 * Saves the current mode and voice-call volume, then switches to normal mode, earpiece,
	 * unmuted microphone and a soloed voice-call stream at 80% of maximum; a maximum of 15 gives
	 * 12. isSetAudioMode turns repeat calls into no-ops until unsetAudioInCall runs, so the
	 * in-call values never overwrite the saved ones.
	 */
	public void setAudioInCall() {
		Log.e(TAG, "Audio driver ask to set in call" + isSetAudioMode);
		if (!isSetAudioMode && _context != null) {
			AudioManager audioManager = ((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE));
			savedMode = audioManager.getMode();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMicrophoneMute(false);
			audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
			int z = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			z = (int) (z * .8);
			savedVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				z, 0);
			isSetAudioMode = true;
		}
	}

	/**
	 * Acts only if setAudioInCall applied its changes. It restores the volume, un-solos the stream
	 * and puts back the saved mode, and resetting the flag lets the next call save fresh values.
	 */
	public void unsetAudioInCall() {
		Log.e(TAG, "Audio driver ask to unset in call");
		if (isSetAudioMode && _context != null) {
			AudioManager audioManager = ((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE));
			audioManager.setMicrophoneMute(false);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
			audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
			audioManager.setMode(savedMode);
			isSetAudioMode = false;
		}
	}

	/**
	 * Settings for one session, filled in before initialize. initialize reads silenceDetection,
	 * clockRate, echoCancellation, port and transport; register reads user, pwd and sipserver;
	 * makecall reads sipserver.
	 */
	public static class CallData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String sipserver;
		public String stunserver;
		public String turnserver;
		public String transport;
		public boolean useIce;
		public long port;
		public String codec;
		public long clockRate;
		public boolean echoCancellation;
		public boolean silenceDetection;
		public String remotePhonenumber;
		public boolean autoRecord;
		public String recordFilename;
		public String recordFolder;
		public boolean useStun;
		public String pwd;
		public String user;
		public int confSlot;

		/**
		 * Leaves out user and pwd, so the log line in initialize shows no credentials.
		 */
		@Override
		public String toString() {
			return "CallData [sipserver=" + sipserver + ", stunserver="
				+ stunserver + ", turnserver=" + turnserver
				+ ", transport=" + transport + ", useIce=" + useIce
				+ ", port=" + port + ", remotePhonenumber="
				+ remotePhonenumber + ", codec=" + codec + "]";
		}

	}

	/**
	 * Keeps the config it was built with and turns registration results into broadcasts.
	 */
	class LanbedexSipAccount extends Account {
		public AccountConfig cfg;

		LanbedexSipAccount(AccountConfig config) {
			super();
			cfg = config;
		}

		/**
		 * Only status 200 broadcasts REGISTERED. Any other code is mapped to a log message and the
		 * method returns without notifying.
		 */
		@Override
		public void onRegState(OnRegStateParam prm) {
			Log.d(TAG, "register state");
			int code = prm.getCode().swigValue();
			if (code != pjsip_status_code.PJSIP_SC_OK.swigValue()) {
				String regerr = "registration error";

				if (code == pjsip_status_code.PJSIP_SC_UNAUTHORIZED.swigValue()) {
					regerr = "registration error UNAUTHORIZED";
				}
				if (code == pjsip_status_code.PJSIP_SC_FORBIDDEN.swigValue()) {
					regerr = "registration error UNAUTHORIZED";
				}
				if (code == pjsip_status_code.PJSIP_SC_NOT_FOUND.swigValue()) {
					regerr = "registration error User does not exist";
				}
				if (code == pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE
					.swigValue()) {
					regerr = "no internet";
				}
				Log.d(TAG, regerr);
				return;
			}
			notifyUI(SipEvent.REGISTERED);
		}
	}

	/**
	 * Outgoing call whose pjsip callbacks connect audio, switch the AudioManager state and report
	 * call progress.
	 */
	public class LanbedexSipCall extends Call {

		LanbedexSipCall(Account account, int call_id) {
			super(account, call_id);
		}

		private void lockCpu() {
		}

		private void unlockCpu() {
		}

		@Override
		public void onCallMediaState(OnCallMediaStateParam prm) {
			Log.d(TAG, "call media state changed");
			CallInfo info;
			try {
				info = getInfo();
				Log.d(TAG, "on call media state: " + info.getStateText());
			} catch (Exception e) {
				Log.d(TAG, "on call media state: no state");
				return;
			}
			CallMediaInfoVector cmiv = info.getMedia();
			for (int i = 0; i < cmiv.size(); i++) {
				CallMediaInfo cmi = cmiv.get(i);
				// Audio that is active or on remote hold gets microphone capture sent into the
				// call and call audio sent to playback; if either connection throws, that stream
				// is skipped.
				if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
					&& (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
					|| cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
					Media m = getMedia(i);
					AudioMedia am = AudioMedia.typecastFromMedia(m);
					try {
						_ep.audDevManager()
							.getCaptureDevMedia().startTransmit(am);
						am.startTransmit(_ep.audDevManager()
							.getPlaybackDevMedia());

					} catch (Exception ex) {
						continue;
					}
					DB db = new DB(Sip.this._context);


					AudioManager audioManager = ((AudioManager) Sip.this._context.getSystemService(Context.AUDIO_SERVICE));

					audioManager.getMode();
					db.close();
					try {
						// Levels drop to 0.2 on devices whose name starts with GT-I9000 or CRESPO
						// and stay at 1.0 elsewhere; errors while adjusting are ignored.
						if (Build.DEVICE.toUpperCase().startsWith("GT-I9000") || Build.DEVICE.toUpperCase().startsWith("CRESPO")) { // samsung galaxy s
							am.adjustTxLevel(0.2f);
							am.adjustRxLevel(0.2f);
						} else {
							am.adjustTxLevel(1.0f);
							am.adjustRxLevel(1.0f);
						}
					} catch (Exception wx) {
					}
				}
			}
		}

		/**
		 * The Runnable is invoked with run(), so the work happens synchronously on the callback's
		 * own thread. CONFIRMED maps to CALL_ANSWERED, and DISCONNECTED or NULL to DISCONNECTED;
		 * EARLY and other states are only logged, and nothing is sent if getInfo fails.
		 */
		@Override
		public void onCallState(OnCallStateParam prm) {
			Log.d(TAG, "on call state");

			Runnable codeToRun = new Runnable() {
				public void run() {
					Log.d(TAG, "on call state in thread");
					CallInfo info;
					try {
						info = getInfo();
						Log.d(TAG, "on call state: " + info.getStateText());
					} catch (Exception e) {
						Log.d(TAG, "on call state: no state");
						return;
					}
					if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
						Log.d(TAG, "---------------- early");
					} else if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
						Log.d(TAG, "---------------- confirmed");
						notifyUI(SipEvent.CALL_ANSWERED);
					} else if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || info.getState() == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
						Log.d(TAG, "---------------- disconnected");
						notifyUI(SipEvent.DISCONNECTED);
					} else {
						Log.d(TAG, "---------------- default: " + info.getState());
					}
				}
			};
			codeToRun.run();
		}

		/**
		 * Paired with onStreamDestroyed: the in-call audio setup is applied when the media stream
		 * starts and undone when it ends.
		 */
		@Override
		public void onStreamCreated(OnStreamCreatedParam prm) {
			setAudioInCall();
			lockCpu();
			Log.d(TAG, "Stream created");
		}

		@Override
		public void onStreamDestroyed(OnStreamDestroyedParam prm) {
			Log.d(TAG, "Stream destroyed");
			unlockCpu();
			unsetAudioInCall();
		}

	}

	/**
	 * Receives pjsip log entries through the writer installed in initialize and prints each
	 * message to standard output.
	 */
	class LanbedexSipLogWriter extends LogWriter {
		@Override
		public void write(LogEntry entry) {
			System.out.println(entry.getMsg());
		}
	}

}
