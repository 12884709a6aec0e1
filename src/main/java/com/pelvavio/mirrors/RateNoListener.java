/*
 * Handles the rating prompt's Not now button by logging only, so the prompt returns on a later
 * twentieth launch.
 */
package com.pelvavio.mirrors;

import android.content.DialogInterface;

class RateNoListener
implements DialogInterface.OnClickListener
{
    final RateDialog rateDialog;
    final CamActivity activity;

    RateNoListener(RateDialog rateDialog, CamActivity activity)
    {
        this.rateDialog = rateDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.logEvent("rate_no");
    }
}
