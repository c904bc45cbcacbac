package com.ms.engage.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ms.engage.Cache.Cache;

import java.util.TimerTask;

/**
 * A TimerTask that checks free heap on each run and calls onLowMemory below 1048576 bytes (1 MiB).
 */
public class MemoryObserver extends TimerTask implements ILowMemoryListener {
   
    public MemoryObserver()
    {       
        
    }
    
    public void onLowMemory()
    {   
        // A looper is required before creating a Handler on the timer thread. loop() then keeps
        // blocking this thread.
        Looper.prepare();
        
        new Handler().post(new Runnable() {
            
            public void run() {
                Utility.showLowMemDialog(new Application().getApplicationContext());
            }
        });
        
        Looper.loop();
    }
    
	public void run() {
		Log.v("MemoryObserver","run() - begin");

		// freeMemory counts only free space in the heap allocated so far.
		Cache.memAvailable = Runtime.getRuntime().freeMemory();
		
		if(Cache.memAvailable < 1048576)
			onLowMemory();
		else
			Log.d("MemoryObserver","run() - Cache.memAvailable " + Cache.memAvailable);
		
		Log.v("MemoryObserver","run() - end");		
	}
}
