/*
 * Runs the screen for one outgoing SIP call. onResume dials through the shared Sip object with a
 * looping ringback, and a broadcast receiver moves the call state as the Sip layer reports an
 * answer or a disconnect. Once the call is answered, a call timer starts and the controls unlock.
 * A click on the current effect's list row is then replayed; playEffect copies an effect's WAV
 * asset into app storage and streams it through a pjsua2 player into the call and to the local
 * speaker. The proximity sensor shows a dark overlay when something is near, unless the menu has
 * turned that off, and doHangup is the one teardown path, guarded by the HANGUP state.
 */
package com.lanbedex.activities;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedex.bgsound.R;
import com.lanbedex.sip.Sip;
import com.lanbedex.utils.AsyncHelper;
import com.lanbedex.utils.DB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.pjmedia_file_player_option;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class IncallActivity extends ListActivity implements SensorEventListener {
	
	private final static String TAG="IncallActivity";
	private TextView txtContactNumber, txtCallState;
	/**
	 * pjsua2 player that feeds the effect into the call; playEffect recreates it when it is null,
	 * and stopCurrentSound or doHangup delete it.
	 */
	AudioMediaPlayer player=null;
	/**
	 * Local ringback loop, alive from sendOutgoingCall until the call is answered, the activity
	 * pauses or doHangup runs.
	 */
	private MediaPlayer mp=null;
	/**
	 * Call lifecycle; HANGUP is terminal, and doHangup checks for it so teardown runs once even
	 * when the receiver, the end-call button and onDestroy all reach it.
	 */
	enum State {
		UNINITALIZE,
		INITALIZED,
		REGISTERED,
		CALLING,
		DURING_CALL,
		HANGUP,
	};
	private State state=State.UNINITALIZE;
	private Sip sip;
	private ImageButton tglSpeaker;
	/**
	 * Overwritten by the reflective lookup in onCreate when that lookup succeeds; otherwise it
	 * keeps this initial value.
	 */
	private int proximityWakeLockLevel=0x00000020;
	private Timer timer=null;
	/**
	 * Wall-clock millis taken when the timer starts; every timer tick subtracts it from the
	 * current time.
	 */
	private long callStartTime=0;
	private DB _db;
	private SensorManager mSensorManager;
	private Sensor mProximity;

	/**
	 * Set by the dark-screen menu item; once true, onSensorChanged only keeps the overlay hidden
	 * and no longer changes window flags.
	 */
	private boolean _hideDarkScreen=false;
	/**
	 * Passes the digit string straight to the Sip layer without checking it.
	 */
	protected void playDTMF(String dtmf) {
		sip.dtmf(dtmf);
		
	}
	
	
	/**
	 * Stops the current sound and plays the given effect.
	 */
	protected void playEffect(int effect) {
		AssetManager assetManager = getAssets();

		SipClientApplication app = (SipClientApplication) getApplication();
		SoundEffect effectObj = app._effects.get(effect);
		// Effects are named without an extension, e.g. a file name rain is read from
		// sounds/effects/rain.wav and written to rain.wav in the files directory, replacing any
		// earlier copy.
		String fileName=effectObj.getFilename()+".wav";
		File outputFile = new File(getFilesDir(),fileName);
		// The player below opens a file path, so the asset is first copied into app storage;
		// try-with-resources closes both streams even when copying fails.
		try (InputStream effectStream = assetManager.open("sounds/effects/"+fileName);
				OutputStream os = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte [1024];
            int bytesRead;

            // read returns -1 at the end of the stream, which ends the loop.
            while ((bytesRead = effectStream.read(buffer)) > 0) {
                os.write(buffer,0,bytesRead);
            }
		} catch (Exception e) {
			// a missing or partial copy is not played
			Log.d(TAG, "Error copying effect " + e.getLocalizedMessage());
			return;
		}
		try {
			// Drops the previous player when it has a port, so that a fresh one is created just
			// below.
			stopCurrentSound();
			
			if (player==null) {
				player=new AudioMediaPlayer();
			}
			
			
			// Only TYPE_SINGLE effects play once; every other category is created with the
			// player's default options, which loop the file.
			if (effectObj.getCategory() == SoundEffect.TYPE_SINGLE) {
				player.createPlayer(getFilesDir()+"/"+fileName,pjmedia_file_player_option.PJMEDIA_FILE_NO_LOOP.swigValue());
			} else {
				player.createPlayer(getFilesDir()+"/"+fileName);
			}
			// The playback device and the current call both come from static fields of Sip; any
			// failure here, such as no current call, is only logged.
			AudioMedia play_med = Sip._ep.audDevManager().getPlaybackDevMedia();
			CallMediaInfoVector cmiv = Sip._currentCall.getInfo().getMedia();
				
	        for (int i = 0; i < cmiv.size(); i++) {
	            CallMediaInfo cmi = cmiv.get(i);
	            // Only audio streams that are active or held by the remote side get the effect;
	            // with several such streams the same player is connected to each of them.
	            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
	                (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
	                 cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
	            {
					AudioMedia am = AudioMedia.typecastFromMedia(Sip._currentCall.getMedia(i));
	            	
	            	player.onEof();
	            	
	            	// Connecting to both the call media and the playback device lets the remote
	            	// party and the local user hear the same effect.
	            	player.startTransmit(am);				// Stream file TO the call...send our local audio to remote call
	            	player.startTransmit(play_med);				// Stream file to sound device
	            }
	        }
			
		} catch (Exception e) {
			Log.d(TAG, "Error playing effect " + e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Stops the current sound
	 */
	public void stopCurrentSound() {
		// Nothing happens when the port id is not positive, so such a player is kept and reused by
		// playEffect.
		if (player!=null) {
			if (player.getPortId()>0) {			
				player.delete();
				player=null;
				
			}
		}
	}
	   
    /**
     * Closes the current activity on delay.
     */
    public void closeOnDelay()
    {
    	Log.d(TAG, "close on delay");
    	// Hands startDelayedCredit and finish() to AsyncHelper's background runner, so doHangup
    	// returns without waiting for them.
    	AsyncHelper.runInBackground(TAG, new Runnable() {
            public void run(){
            	SipClientApplication app =(SipClientApplication)getApplication();
            	app.startDelayedCredit();
            	finish();
            }
        });
    }

	
	class StopTimerTask extends TimerTask {

					@Override
					public void run() {
						
					}
				}
	boolean created=false;
		
	/**
	 * Gets Sip events broadcast with ACTION_NOTIFY; registerSipBroadcastReceiver limits senders to
	 * those holding PERMISSION_NOTIFY and uses the main thread.
	 */
	private BroadcastReceiver sipServiceReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
	        Log.i(TAG,"message in from receiver");
	        Sip.SipEvent event=(Sip.SipEvent)intent.getSerializableExtra("sipevent");

		        switch (event) {
		        case CALL_INCOMING:
		            Log.d(TAG, "------------ call incoming");
	            	state=State.DURING_CALL;
		        	break;
		        case CALL_ANSWERED:
		            Log.d(TAG, "------------- call answered");
		          	// Answering stops the ringback, starts the timer through STATUS_CALLING and
		          	// unlocks the controls.
		          	state=State.DURING_CALL;
		            changeCallStatus("call_status_oncall", STATUS_CALLING);
		            
		            AudioManager myAudioManager;
		            myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		            
		            long savedMode = myAudioManager.getMode();
		            Log.d(TAG, "savedMode="+String.valueOf(savedMode));

		            
		            
		            if (mp!=null) {
		            	mp.stop();
		            	mp.release();
		            	mp=null;
		            }
		            ListView listview=(ListView)findViewById(android.R.id.list);
		            // Replays a tap on the row at _currentEffect, so the effect starts through the
		            // click listener set in buildEffectList; that listener uses the row id passed
		            // here, not the position.
		            listview.performItemClick(listview, 0, listview.getItemIdAtPosition(((SipClientApplication) getApplication())._currentEffect));
		            
		        	break;
		        case DISCONNECTED:
		            Log.d(TAG, "------------- disconnected, "+String.valueOf(state));
		            // A repeated DISCONNECTED event is harmless, because doHangup returns at once
		            // once the state is HANGUP.
		            runOnUiThread(new Runnable() {
		            	@Override
		                public void run(){
		            		doHangup();
		                }
		            });
		        	
		        	break;
		        default:
		        	break;
		        
		        }
		}
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    int timetic=0;
    @Override
    public void onSensorChanged(SensorEvent event) {
    	
        View imgBgProximity=findViewById(R.id.imgBgProximity);
        TextView lblProximityWarning=(TextView) findViewById(R.id.lblProximityWarning);
        // After the menu turned the dark screen off, every reading only keeps the overlay hidden.
        if (_hideDarkScreen) {
        	imgBgProximity.setVisibility(View.GONE);
        	lblProximityWarning.setVisibility(View.GONE);
        } else {
	
	        Window mywindow = getWindow();
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        ViewGroup contentView = (ViewGroup)mywindow.getDecorView().findViewById(android.R.id.content);
	        View parent = contentView.getChildAt(0);
	        
	        float max=mProximity.getMaximumRange();
	        
	        Log.d(TAG,"onSensorChanged: " + String.valueOf(event.values[0])+" "+String.valueOf(max));
	        // A reading above 4 or equal to the sensor's maximum counts as far; a sensor that
	        // reports only 0 or its maximum, e.g. 0 and 5, is read as near and far.
	        if (event.values[0] > 4.0f || event.values[0]==max) {
	            Log.v(TAG,"Turn on screen");
	            // Far clears FLAG_FULLSCREEN and hides the overlay; near sets it and shows the
	            // overlay, while FLAG_KEEP_SCREEN_ON from onCreate keeps the display itself on.
	            lp.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	            imgBgProximity.setVisibility(View.GONE);
	            lblProximityWarning.setVisibility(View.GONE);
	        } else {
	            Log.v(TAG,"Turn off screen");
	            lp.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
	            imgBgProximity.setVisibility(View.VISIBLE);
	            lblProximityWarning.setVisibility(View.VISIBLE);
	        }
	
	        // The flag changes only take effect once the attributes are written back to the
	        // window.
	        mywindow.setAttributes(lp);
        }
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "+++++++ on new intent");
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get an instance of the SensorManager
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // Register the listener
        mProximity= mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        

        // Registered for the activity's whole life and removed only in onDestroy, so the
        // dark-screen logic also runs while the activity is paused.
        mSensorManager.registerListener(this, mProximity,

                SensorManager.SENSOR_DELAY_NORMAL);

		
		state=State.UNINITALIZE;
		// These flags let the call screen appear over the lock screen, wake the display and keep
		// it on during the call.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature must come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.incall);
        
        txtContactNumber=(TextView) findViewById(R.id.txtNumber);
        txtCallState=(TextView) findViewById(R.id.lblTime);
        tglSpeaker=(ImageButton) findViewById(R.id.btnSpeaker);
        
        // The argument means enabled, so false locks the effect list, volume and speaker and shows
        // imgBgDisabled until the call is answered.
        disableButtons(false);
        
        try {
			// Reflective lookup; any Throwable is swallowed and proximityWakeLockLevel keeps its
			// default.
			Field f = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
		    proximityWakeLockLevel = f.getInt(null);
		} catch (Throwable ignored) { 
		}
        SipClientApplication.setViewAlpha(findViewById(R.id.imgEffect), 0.7f);
     
        player=new AudioMediaPlayer();
        
        Intent i = getIntent();
        // The number to dial comes from the launching intent; the name extra is only displayed.
        _number =i.getStringExtra("number");
        String name=i.getStringExtra("name");
        SipClientApplication appState = (SipClientApplication)getApplicationContext();
        sip=appState.getSip();
        
        _db=new DB(getApplicationContext());
        
        txtContactNumber.setText(name);
		// STATUS_NONE changes nothing on screen.
		changeCallStatus("initializing",STATUS_NONE);
		
		changeToInCallView();
		
        registerSipBroadcastReceiver();
        
        Log.d(TAG, "------- activity created");
        
	}

	
	String _number;
	
	protected void onResume() {
		super.onResume();
		// Only the first resume moves UNINITALIZE to INITALIZED; later resumes keep whatever state
		// the call has reached.
		if (state==State.UNINITALIZE)
			state=State.INITALIZED;

		Log.d(TAG, "on resume");
		SipClientApplication app=(SipClientApplication) getApplication();
        // onPause sets incall while a call is live, so resuming after a pause does not dial again;
        // doHangup clears it.
        if (! app.incall)
        {  
        
	        sendOutgoingCall();
	        
        } 
	    // build list of effects
	    buildEffectList();

	    
		ListView listview=(ListView)findViewById(android.R.id.list);
		listview.requestFocusFromTouch();
		listview.setSelection(app._currentEffect);

		ImageView bgImage=(ImageView) findViewById(R.id.imgEffect);
		SoundEffect soundEffect=app._effects.get(app._currentEffect);
		// The background image is loaded by the effect's file name, the same name that playEffect
		// uses for its WAV.
		Drawable d1= new BitmapDrawable(getResources(), app.getBitmapFromAsset(soundEffect.getFilename()));
		bgImage.setBackgroundDrawable(d1);

		
		
		
        Log.d(TAG, "InCallActivity activity resumed");
	        
	}
	
	protected void onPause() {
		super.onPause();
		
		Log.d(TAG, "on pause");
		// Ringback stops on pause even if the call is still ringing, and onResume does not restart
		// it.
		if (mp!=null) {
			mp.stop();
			mp.release();
			mp=null;
		}
		// Marks a live call so the next onResume skips sendOutgoingCall; the inner test covers
		// every state except UNINITALIZE and HANGUP.
		if (state!=State.HANGUP) {
			if ((state==State.INITALIZED) || (state==State.CALLING) || (state==State.DURING_CALL) || (state==State.REGISTERED)) {
				((SipClientApplication) getApplication()).incall=true;			
			}
		}
	}
	
	protected void onDestroy(){
		
		// Leaving the screen without hanging up still ends the call; the receiver and the sensor
		// listener are released afterwards.
		if (state!=State.HANGUP) {
			Log.e(TAG, "hangup on destroy");
			doHangup();
		}
		_db.close();
		
        mSensorManager.unregisterListener(this);
		unregisterSipBroadcastReceiver();
		super.onDestroy();
	}
	
	private void unregisterSipBroadcastReceiver() {
		unregisterReceiver(sipServiceReceiver);
	}

	private void registerSipBroadcastReceiver() {
        IntentFilter sipMessageReceiverIntentFilter = new IntentFilter();
        sipMessageReceiverIntentFilter.addAction(Sip.ACTION_NOTIFY);
        // A null handler makes onReceive run on the main thread.
        registerReceiver(sipServiceReceiver, sipMessageReceiverIntentFilter, Sip.PERMISSION_NOTIFY, null);
    }
	
	/**
	 * Despite the name, the flag is the enabled state: true enables the three controls and hides
	 * imgBgDisabled, false does the reverse.
	 */
	public void disableButtons(boolean enabled) {
		disableButton(android.R.id.list,enabled);
		disableButton(R.id.barVolume,enabled);
		disableButton(R.id.btnSpeaker,enabled);
		View imgBgDisabled=findViewById(R.id.imgBgDisabled);
		imgBgDisabled.setVisibility(enabled?View.GONE:View.VISIBLE);
	}

	public void disableButton(int resID,boolean enabled) {
		View button=findViewById(resID);
		button.setEnabled(enabled);
	}
	
	public void clickHandler(View v) {
		switch (v.getId())
		{
		case R.id.btnSpeaker:
			if (sip!=null) {
				// Flips the static Sip.speakerOn through toggleSpeaker, then picks the icon from
				// the value read after that call.
				sip.toggleSpeaker(!Sip.speakerOn);
				tglSpeaker.setBackgroundResource(Sip.speakerOn?R.drawable.incall_button_speaker_on:R.drawable.incall_button_speaker_off);
			}
			break;
		case R.id.btnEndCall:
			doHangup();
			break;
		}
	}
	
    private void sendOutgoingCall()
    {
    	Log.d(TAG,"sendoutgoingcall");
    	changeCallStatus("call_status_connecting",STATUS_NONE);
    	SipClientApplication appState = (SipClientApplication)getApplicationContext();
        boolean sipRegistered=appState.getSipRegistered();
        // Without registration the activity finishes; the state stays INITALIZED from onResume, so
        // onDestroy still runs doHangup.
        if (!sipRegistered) {
        	Toast.makeText(getApplicationContext(), "sip not registered - trying to reconnect", Toast.LENGTH_LONG).show();
        	this.finish();
        } else {

	        state=State.INITALIZED;
	
	    	mp = MediaPlayer.create(getApplicationContext(), R.raw.ringback);
			mp.setLooping(true);
			mp.start();
			
			Log.d(TAG, "---------- trying to call");
			changeCallStatus("calling", STATUS_NONE);

			state=State.CALLING;
			// The state is already CALLING before makecall, so a failed call finishes the activity
			// and onDestroy runs doHangup.
			if (!sip.makecall(_number)) {
				Toast.makeText(getApplicationContext(), "error making call - please try again or contact support", Toast.LENGTH_LONG).show();
				this.finish();
			}
        }
    }
   

    private void doHangup() {
    	if (state!=State.HANGUP) {
	        // HANGUP is set first, so a later call from the receiver, the end-call button or
	        // onDestroy returns at once.
	        state=State.HANGUP;
	        changeCallStatus("call_status_disconnected", STATUS_OVER);  
	        Log.i(TAG,"hangup");
	        if (sip!=null) {
		    	sip.hangup();
	        }
	    	if (mp!=null) {
	    		mp.stop();
	    		mp.release();
	    		mp=null;
	    	}
	    	if (player!=null) {

				// The player is deleted whatever its port id, unlike in stopCurrentSound.
				player.delete();
				player=null;
			}
	    	// incall is cleared after the close is queued, so a later resume would place a new
	    	// call.
	    	closeOnDelay();
			((SipClientApplication) getApplication()).incall=false;
    	}
    }

    /**
     * Only STATUS_CALLING and STATUS_OVER change anything; STATUS_NONE posts an empty task.
     */
    private static final int STATUS_NONE=0;
    private static final int STATUS_CALLING=1;
    private static final int STATUS_OVER=2;
    
    private void changeCallStatus(final String statusText, final int status) {
        // Posted to the UI thread because the callers include the broadcast receiver and doHangup.
        runOnUiThread(new Runnable() {
        	@Override
            public void run(){
				switch (status) {
					case STATUS_CALLING:
						startTimerCallTimer();
	                    changeToInCallView();
	                    disableButtons(true);
	                    break;
					case STATUS_OVER:
						stopTimerCallTimer();
						
						break;
					case STATUS_NONE:
						break;
						
				}
			}
		});
		
	}

	public void changeToInCallView() {
		findViewById(R.id.btnEndCall).setEnabled(true);
				
	}

	
	private void startTimerCallTimer() {
		callStartTime=System.currentTimeMillis();
		// Ticks run on the Timer's own thread, so each text update is posted back with
		// runOnUiThread.
		timer=new Timer("voypi call counter");
		
		final TimerTask task=new TimerTask() {
			@Override
			public void run(){
						long calllength=System.currentTimeMillis()-callStartTime;
						// Elapsed time as mm:ss, e.g. 125300 ms is 125 s, giving 2 minutes and 5
						// seconds, shown as 02:05; minutes are not wrapped, so one hour shows
						// 60:00.
						final int seconds = (int) ((calllength/1000) % 60);
						final int minutes = (int) ((calllength/1000) / 60);
						final String callLengthString =String.format("%02d:%02d",minutes,seconds);
						runOnUiThread(new Runnable() {
			            	@Override
			                public void run(){
							
							    txtCallState.setText(callLengthString);
			            	}
			            });
					}
					
				};
		// First tick runs at once, then one every second; fixed rate keeps the ticks aligned to
		// the start time.
		timer.scheduleAtFixedRate(task,0,1000);
				

	}
	
	private void stopTimerCallTimer()
	{
		// The null check lets doHangup stop the timer even when the call was never answered.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed only on its first press during an answered call; while the call is
        // still ringing it closes the screen, and onDestroy turns that into a hangup.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (state == State.DURING_CALL))
        {
        	Toast.makeText(getApplicationContext(), "Back is disabled during the call", Toast.LENGTH_LONG).show();
        	handled=true;
        } else {
        	handled=super.onKeyDown(keyCode, event);
        }
        return handled;
    }
	
	    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.incall_menu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled=false;
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.mnuIncallDarkScreen:
	        View imgBgProximity=findViewById(R.id.imgBgProximity);
	        TextView lblProximityWarning=(TextView) findViewById(R.id.lblProximityWarning);
	        imgBgProximity.setVisibility(View.GONE);
	        lblProximityWarning.setVisibility(View.GONE);
	        // Stays set for the activity's lifetime; no menu item clears it.
	        _hideDarkScreen=true;
	        handled= true;
	        break;
	    default:
	        handled= super.onOptionsItemSelected(item);
	    }

		return handled;
	}

	protected void buildEffectList() {
		final SipClientApplication app =(SipClientApplication)getApplication();
	    // The adapter gets the background ImageView and this activity so it can act on effect
	    // clicks.
	    final EffectListAdapter adapter=new EffectListAdapter(getApplicationContext(), app,(ImageView) findViewById(R.id.imgEffect));
	    adapter.setIncallActivity(this);
	    setListAdapter(adapter);
		
	    final ListView listview = (ListView) findViewById(android.R.id.list);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	       @Override
	       public void onItemClick(AdapterView<?> arg0, View view,
	    		   final int position, final long id) {
	    	   
	    	   
					// The row id is cast to int and used as the position; getViewByPosition finds
					// that row, and its btnPlay image goes to the adapter with the same id.
					ImageView p=(ImageView)SipClientApplication.getViewByPosition((int) id, listview).findViewById(R.id.btnPlay);
					adapter.effectClicked((int) id, p);

			}		
	      });
	}

}
