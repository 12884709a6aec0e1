/*
 * Builds the rating prompt CamActivity shows on periodic launches, wiring three buttons to
 * listeners that log the answer: OK opens the store page, Never stops future prompts, Not now only
 * logs. It is cancelable, so back dismisses it without any listener running.
 */
package com.pelvavio.mirrors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;

import com.facewarp.funnyface.R;

public class RateDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host must be CamActivity, or this cast fails.
        final CamActivity activity = (CamActivity) getActivity();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        Resources resources = activity.getResources();

        // set dialog message
        alertDialogBuilder
                .setMessage(resources.getString(R.string.help_rate))
                .setCancelable(true)
                .setPositiveButton(resources.getString(R.string.ok), new RateYesListener(this, activity))
                .setNeutralButton(resources.getString(R.string.never), new RateNeverListener(this, activity))
                .setNegativeButton(resources.getString(R.string.not_now), new RateNoListener(this, activity));

        // create alert dialog
        return alertDialogBuilder.create();
    }
}
