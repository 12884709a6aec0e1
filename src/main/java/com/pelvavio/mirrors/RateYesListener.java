/*
 * Handles the rating prompt's OK button: logs the answer, then marks rating done and opens the
 * store page.
 */
package com.pelvavio.mirrors;

import android.content.DialogInterface;

class RateYesListener
implements DialogInterface.OnClickListener
{
    final RateDialog rateDialog;
    final CamActivity activity;

    RateYesListener(RateDialog rateDialog, CamActivity activity)
    {
        this.rateDialog = rateDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.logEvent("rate_yes");
        activity.openMarketRating();
    }
}
