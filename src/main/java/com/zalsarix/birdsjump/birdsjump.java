/*
 * Hosts the game: it makes the window fullscreen, sends every sensor event to the game view, takes
 * the view's game thread and gives two ad banners to the view. It also restores saved state on
 * recreation. When the activity pauses, it saves data and pauses the thread. Key presses go to the
 * view first. The saved-state bundle goes to and from the thread captured in onCreate.
 */
package com.zalsarix.birdsjump;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.smaato.soma.BannerView;

public class birdsjump extends Activity {
	
	private birdsjumpView mbirdsjumpView;
	/**
	 * Captured once in onCreate and used for state save and restore, while onPause asks the view
	 * for the thread again.
	 */
	private birdsjumpView.birdsjumpThread mbirdsjumpThread;
	SensorManager sManager;
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
	  super.onCreateOptionsMenu(menu);
	  return true;  
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	  switch (item.getItemId()) {  
	  }
	  // The switch has no cases, so every menu item returns false and is left to default handling.
	  return false;
	}
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, which Android enforces by
        // throwing if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//instantiate sensor manager
		sManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	    // one listener shared by all sensors
	    OrientationListener sListener = new OrientationListener();
	    // All three sensors share one listener, so the view receives mixed event types.
	    sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	    sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
	    sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
	    
        // While this activity is in front, the volume keys adjust the music stream rather than the
        // ringer.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);   
        setContentView(R.layout.main);
        
        // Must come after setContentView, since the view only exists once the main layout is
        // inflated.
        mbirdsjumpView = (birdsjumpView) findViewById(R.id.birdsjump);
        mbirdsjumpThread = mbirdsjumpView.getThread();
               
        // These are for the advertisement
        TextView text = (TextView) findViewById(R.id.text);
        AdView ad = (AdView) findViewById(R.id.ad);        
        ad.loadAd(new AdRequest());
        mbirdsjumpView.setTextView(text,ad);
        
        // and for the smaato ads
        BannerView mBanner = (BannerView) findViewById(R.id.bannerView);
        mBanner.asyncLoadNewBanner();
        // Both ad setups give the view the same TextView, each paired with its own banner.
        mbirdsjumpView.setSmaatoView(text, mBanner);

        // The bundle is null on a first launch, so restoring only happens when the activity is
        // recreated.
        if (savedInstanceState != null) {
            mbirdsjumpThread.restoreState(savedInstanceState);
        } 
    }
   
    @Override
    protected void onPause() {
        super.onPause();
        // Data is saved before the thread is paused.
        mbirdsjumpView.getThread().saveData();
        mbirdsjumpView.getThread().pause(); // pause game when Activity pauses
    }
    
    @Override
    protected void onStop(){
       // terminate the process when the activity stops
      System.exit(1);
       super.onStop();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // This is the counterpart of restoreState in onCreate, and writes the game state into the
        // bundle the system hands back later.
        mbirdsjumpThread.saveState(outState);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

    	// let the game handle the key first; fall back to the default handling if it does not
    	if (!mbirdsjumpView.onKeyDown(keyCode,msg))
    		return super.onKeyDown(keyCode, msg);
    	else
    		return true;
    }

	class OrientationListener implements SensorEventListener
	{

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		   // not used
	}

	public void onSensorChanged(SensorEvent event)
	{
        // Forwards each event as-is without checking which sensor produced it.
        mbirdsjumpView.onSensorChanged(event);
	}
	
}

}
