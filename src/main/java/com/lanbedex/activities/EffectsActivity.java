package com.lanbedex.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbedex.bgsound.R;

/**
 * List of sound effects. The current effect is replayed each time the screen resumes.
 */
public class EffectsActivity extends ListActivity 
{
	// pre-define constants
	private static final String TAG = "EffectsActivity";
	
	// members
	protected EffectListAdapter _adapter = null;
	protected Handler _handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.effects);

	    buildEffectList();
	    
	    Log.d(TAG, "------- activity created");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
       
	    final ListView listview = (ListView) findViewById(android.R.id.list);
	    	        
	    // get global application variable
	    final SipClientApplication app = (SipClientApplication)getApplication();
	    
	    // request focus on the listview
        listview.requestFocusFromTouch();
        
        // first select item to have focus on it (will not record selection here)
	    listview.setSelection(app._currentEffect);
	    
        // wait half a second for the listview to display, and only then simulate click on item to play effect and mark as selection
		Runnable runnable = new Runnable()
        {
            @Override
            public void run() 
            { 	
            	// perform item click to select this position and play current effect
                listview.performItemClick(
                	listview,
                    0,
                    listview.getItemIdAtPosition(app._currentEffect));
           }
        };
		// The 500 ms delay gives the list time to lay out its rows, because the click handler
		// looks up the row view by position. getItemIdAtPosition returns the position itself.
		_handler.postDelayed(runnable, 500); 
	    
	    Log.d(TAG, "on resume");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	    // The sound and a replay not yet run are stopped on pause so nothing plays in the background.
	    // _isPlaying is then false, so the replay in onResume starts it again instead of toggling it off.
	    Log.d(TAG, "on pause");
	    _handler.removeCallbacksAndMessages(null);

	    // stop any current sound
	    _adapter.stopCurrentSound();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Build the effects list and handle clicks on its items
	 */
	protected void buildEffectList()
	{
		final SipClientApplication app = (SipClientApplication)getApplication();
		_adapter = new EffectListAdapter(getApplicationContext(), app, (ImageView)findViewById(R.id.imgEffect));
	    
        // add contents to the new view
        SipClientApplication.setViewAlpha(findViewById(R.id.imgEffect), 0.7F);
        setListAdapter(_adapter);
        
	    // Define what to do when user selects one of the effects
        final ListView listview = (ListView) findViewById(android.R.id.list);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                 long id)
	        {
	        	// Only id is used, and it equals the position, because the simulated click in
	        	// onResume passes 0 as the position.
	        	ImageView playImage = (ImageView)SipClientApplication.getViewByPosition((int)id, listview).findViewById(R.id.btnPlay);
	        	
	            _adapter.effectClicked((int)id, playImage);
	        }
	    });		
	}
}
