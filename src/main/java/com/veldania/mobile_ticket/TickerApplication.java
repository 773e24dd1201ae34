/*
 * Application class that keeps itself in a static INSTANCE for global access. On creation it
 * starts IndexImgsService and then runs CacheFileTask in the background. The task acts only when
 * the network is available, and it deletes files in AQuery's cache directory whose age reaches
 * EXPIRE.
 */
package com.veldania.mobile_ticket;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.androidquery.util.AQUtility;
import com.veldania.net.AQueryHelper;
import com.veldania.service.IndexImgsService;
import com.veldania.util.LogDebugUtil;

import java.io.File;

public class TickerApplication extends Application {
    /**
     * singinstance
     */
    public static TickerApplication INSTANCE;
    
	public static final String PREF_NAME = "urlconfig";
	public static final String INDEX_DATA = "index_data";
	public static final String KEYWORD = "keyword";
	public static final String IGID = "igid";
    public static final int MAX_PIX = 400000000;
    /**
     * Age limit in milliseconds: 3,600,000 ms is one hour.
     */
    public static final long EXPIRE  = 3600000;
    public boolean m_bKeyRight = true;

    /**
     * Assigning the instance here as well as in onCreate makes getInstance non-null from
     * construction onward.
     */
    public TickerApplication()
    {
        INSTANCE = this;
    }

	@Override
    public void onCreate()
    {
        super.onCreate();
        INSTANCE = this;
        
        Intent startFromBootIntent = new Intent(this, IndexImgsService.class);
        startService(startFromBootIntent);
        new CacheFileTask().execute();

    }

  
    /**
     * getInstance
     */
    public static TickerApplication getInstance()
    {
        return INSTANCE;
    }
    
    public class CacheFileTask extends AsyncTask<Void, Void, Void> {

    	@Override
    	protected Void doInBackground(Void... params) {

    		if (AQueryHelper.isNetworkAvailable()) {
    			
    			File cacheDir = AQUtility.getCacheDir(TickerApplication.this);
    			// One timestamp is taken before the loop, so every file is compared against the
    			// same moment. A file modified two hours earlier is 7,200,000 ms old and is
    			// deleted.
    			long time = System.currentTimeMillis();
    			
    			LogDebugUtil.v("FAN", "cache Dir=" + cacheDir.getAbsolutePath());
    			File[] contents = cacheDir.listFiles();
    			// Files at least EXPIRE old are deleted. Subdirectories are skipped.
    			for (File f : contents) {
    				if (f.isFile()
    						&& (time - f.lastModified() >= EXPIRE)) {
    					f.delete();
    				}
    			}
    		}

    		return null;
    	}
    }

}
