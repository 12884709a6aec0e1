package com.pelvavio.mirrors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the native library's callbacks that CamApplication.callback broadcasts. */
class CallbackReceiver extends BroadcastReceiver
{
    /** Callback types sent by the native library. */
    static final int FILTER_CHANGED = 1;
    static final int SAVED          = 2;

    final CamActivity activity;

    CallbackReceiver(CamActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int intArg0 = intent.getIntExtra("intArg0", 0);

        switch (intent.getIntExtra("type", 0)) {
        case FILTER_CHANGED:
            FilterPrefs.setCurrentFilter(intArg0);
            activity.showFilterName(intArg0);
            break;
        case SAVED:
            // intArg0 is the result, intArg1 the filter id and strArg0 the full path.
            activity.onSaveComplete(intArg0, intent.getIntExtra("intArg1", 0), intent.getStringExtra("strArg0"));
            break;
        default:
            break;
        }
    }
}
