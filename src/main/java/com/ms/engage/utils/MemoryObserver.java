package com.ms.engage.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.EngageApp;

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
        // Post to the main looper so the timer thread is never blocked.
        
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            
            public void run() {
                Utility.showLowMemDialog(EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null);
            }
        });
    }
    
	public void run() {
		Log.v("MemoryObserver","run() - begin");

		// Free space includes the room the heap can still grow into up to its maximum.
		Cache.memAvailable = Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		
		if(Cache.memAvailable < 1048576)
			onLowMemory();
		else
			Log.d("MemoryObserver","run() - Cache.memAvailable " + Cache.memAvailable);
		
		Log.v("MemoryObserver","run() - end");		
	}
}
