package com.pelvavio.mirrors;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

class DeviceUtil
{
    /** The app's own folder under the public Pictures folder. */
    static String getPicturesDir()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CamFilters")
                .getAbsolutePath();
    }

    /** Free megabytes on the storage that holds the pictures. */
    static float getFreeSpace()
    {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / (1024f * 1024f);
    }

    static boolean isStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
