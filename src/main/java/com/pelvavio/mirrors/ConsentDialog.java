/*
 * Asks for consent to sharing with three buttons and passes the pressed button, as 1, 2 or 3, to
 * the hosting activity. That activity must implement ConsentListener, or the cast fails.
 */
package com.pelvavio.mirrors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facewarp.funnyface.R;

public class ConsentDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Only a choice closes it.
        setCancelable(false);
        // All three buttons report to onClick through this same listener.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.consent)
                .setPositiveButton(R.string.allow, this)
                .setNegativeButton(R.string.exit, this)
                .setNeutralButton(R.string.privacy_policy, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 and BUTTON_NEUTRAL -3 give choices 1, 2 and 3.
        ((ConsentListener) getActivity()).onConsentChoice(-which);
    }
}
