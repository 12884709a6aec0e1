/*
 * Handles the rating prompt's Never button: logs the answer and sets the rate-done flag, which
 * stops the periodic prompt in onResume.
 */
package com.pelvavio.mirrors;

import android.content.DialogInterface;

class RateNeverListener
implements DialogInterface.OnClickListener
{
    final RateDialog rateDialog;
    final CamActivity activity;

    RateNeverListener(RateDialog rateDialog, CamActivity activity)
    {
        this.rateDialog = rateDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.logEvent("rate_never");
        activity.disableRatePrompts();
    }
}
