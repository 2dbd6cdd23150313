package com.lanbedex.activities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbedex.bgsound.R;

/**
 * List of the application's effects with one play/stop button per row. At most one effect is
 * tracked as playing. In the incall screen it is played by IncallActivity; otherwise it plays
 * through the application's SoundPool with a timer that resets the row.
 */
public class EffectListAdapter extends BaseAdapter 
{
	// definitions
	private static final String TAG = "EffectListAdapter";
	
	// members
	protected boolean _isPlaying = false;
	private final Context context;
	protected ImageView _currentEffectButton = null;
	/**
	 * Meaningful only for the SoundPool path.
	 */
	protected int _streamID = 0;
	protected IncallActivity _incallActivity = null;
	protected SipClientApplication _app;
	protected ImageView _bgImage = null;
	/**
	 * Null until the first SoundPool play. The runnable resets the flag and icon once the effect's
	 * duration has passed.
	 */
	Handler _handler = null;
	Runnable _runnable = null;
	
	public EffectListAdapter(Context context, SipClientApplication app, ImageView bgImage) 
	{
	    this.context = context;
	    _app = app;
	    _bgImage = bgImage;
	}
	
	/**
	 * Set parent incall interface if playing effects in incall activity
	 * @param incallActivity
	 */
	void setIncallActivity(IncallActivity incallActivity)
	{
		_incallActivity = incallActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call inflates a new row. _currentEffectButton then
		// points at the most recently drawn row of the playing effect.
		View rowView = inflater.inflate(R.layout.effects_list_item, parent, false);
		TextView lblTitle = (TextView) rowView.findViewById(R.id.lblTitle);
		TextView lblDetails = (TextView) rowView.findViewById(R.id.lblDetails);
		TextView lblType = (TextView) rowView.findViewById(R.id.lblType);
		ImageView imgType = (ImageView) rowView.findViewById(R.id.imgType);
		final ImageView playImage = (ImageView) rowView.findViewById(R.id.btnPlay);
		
		// check if this is current sound effect and set image accordingly
		// Only the playing row gets the stop icon; other rows keep the layout's default image.
		if (_isPlaying && _app._currentEffect == position)
		{
			playImage.setImageResource(R.drawable.effect_stop_effect);
			_currentEffectButton = playImage;
		}
		
		// get effect object from effects list and fill in fields
		SoundEffect effect = _app._effects.get(position);
		lblTitle.setText(effect.getTitle());
		// A category other than the four below leaves the type label and image as the layout
		// defines them.
		lblDetails.setText(effect.getDetails());

		// fill in label / image for effect type
		if (effect.getCategory() == SoundEffect.TYPE_LOCATION)
		{
			lblType.setText(context.getResources().getString(R.string.effect_type_location));
			imgType.setImageResource(R.drawable.effect_location);
		}
		else if (effect.getCategory() == SoundEffect.TYPE_ATMOSPHERE)
		{
			lblType.setText(context.getResources().getString(R.string.effect_type_atmosphere));
			imgType.setImageResource(R.drawable.effect_atmosphere);
		}
		else if (effect.getCategory() == SoundEffect.TYPE_NOISE)
		{
			lblType.setText(context.getResources().getString(R.string.effect_type_noise));
			imgType.setImageResource(R.drawable.effect_noise);
		}
		else if (effect.getCategory() == SoundEffect.TYPE_SINGLE)
		{
			lblType.setText(context.getResources().getString(R.string.effect_type_effect));
			imgType.setImageResource(R.drawable.effect_effect);
		}
		
		return rowView;
	}

	@Override
	public int getCount() 
	{
		return _app._effects.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return _app._effects.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id equals the position. EffectsActivity relies on this when it indexes effects by
		// id.
		return position;
	}

	public void effectClicked(int number, final ImageView playImage)
	{
		Drawable d;
	    
		// if there is a stop task, stop it
	    if (_handler != null)
	    {
	    	// Cancel the pending reset first, so it cannot clear the flag or icon of the effect
	    	// started below.
	    	_handler.removeCallbacks(_runnable);
	    }
	    
		// get sound effect characteristics
		SoundEffect soundEffect = _app._effects.get(number);

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// check if sound is already in play
		if (_isPlaying)
		{
			// check if in incall or mainwindow
		    if (_incallActivity != null)
		    {
			    // incall activity
		    	_incallActivity.stopCurrentSound();
		    }
		    else
		    {
			    // main window, use _soundpool player
		    	_app._soundPool.stop(_streamID);
		    }
			
	    	// display icon to play
			_currentEffectButton.setImageResource(R.drawable.effect_play_effect);
		    
			// clear current effect played before playing new one
			_currentEffectButton = null;
		    Log.d(TAG, "Stopped sound");
		    
		    // if same sound then return after stop sound, if different continue with new sound
		    if (number == _app._currentEffect)
		    {
		    	// Clicking the effect that is already playing just stops it.
		    	_isPlaying = false;
		    	return;
		    }
		}
		_isPlaying = true;
		
		// set current effect
		_app._currentEffect = number;
		
		// set display of play icon
		_currentEffectButton = playImage;
		_currentEffectButton.setImageResource(R.drawable.effect_stop_effect);
		
		// get background image and display
		d = new BitmapDrawable(context.getResources(), _app.getBitmapFromAsset(soundEffect.getFilename()));
		_bgImage.setBackgroundDrawable(d);

		// update volume of sound according to system volume
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, system volume 7 of 15 gives 0.47, applied to both channels.
		float volume = actualVolume/maxVolume;
		
		// check if in incall or mainwindow
	    if (_incallActivity != null)
	    {
		    // incall activity
	    	_incallActivity.playEffect(_app._currentEffect);
	    }
	    else
	    {
		    // main window, use _soundpool player
			_streamID = _app._soundPool.play(soundEffect.getSoundID(), volume, volume, 1, 0, 1f); 
			
			// create handler to stop effect
			_handler = new Handler();
			// The SoundPool play loops 0 times, so the sound ends on its own. This runnable,
			// posted for the effect's duration, then restores the play icon. The Handler binds to
			// the calling thread's looper, which is the main thread when called from a list click.
			_runnable = new Runnable()
	        {
	            @Override
	            public void run() 
	            {
	            	_isPlaying = false;
	    			_currentEffectButton.setImageResource(R.drawable.effect_play_effect);
	            }
	        };

			// schedule runable to run after effect play duration
			_handler.postDelayed(_runnable, soundEffect.getDuration()); 
	    }
		
		Log.d(TAG, "Played sound");
	}
	
	/**
	 * Just stop the current sound
	 */
	public void stopCurrentSound()
	{
		// Only the SoundPool stream is stopped. The pending reset runnable stays posted and the
		// row icon is not changed here.
		if (_isPlaying)
		{
			_app._soundPool.stop(_streamID);
			_isPlaying = false;
		}
	}
}
