/*
 * Creates an indeterminate progress dialog showing the saving message, so the user sees that work
 * is under way without a measured amount.
 */
package com.pelvavio.mirrors;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.facewarp.funnyface.R;

/** Shown while a picture is saved. */
public class ProgressFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.saving));
        return dialog;
    }
}
