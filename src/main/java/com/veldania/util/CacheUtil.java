/*
 * Reports the size of, and clears, the disk cache directory that AQuery uses for the application
 * context, formatting the size for display.
 */
package com.veldania.util;

import android.content.Context;

import com.androidquery.util.AQUtility;
import com.veldania.mobile_ticket.TickerApplication;

import java.io.File;

public class CacheUtil {
    Context context = TickerApplication.getInstance();

    /**
     * 缓存使用
     *
     * @return
     */
    public static String getSize() {
        Context context = TickerApplication.getInstance();
        long size = FileUtils.sizeOfDirectory(AQUtility.getCacheDir(context));
        return FileUtils.byteCountToDisplaySize(size);
    }

    public static void clear() {
        Context context = TickerApplication.getInstance();
        File dir = AQUtility.getCacheDir(context);
        // Both thresholds are zero, so the cleanup is asked to start at any size and trim down to
        // nothing.
        long triggerSize = 0;
        long targetSize = 0;
        AQUtility.cleanCache(dir, triggerSize, targetSize);
    }

}
