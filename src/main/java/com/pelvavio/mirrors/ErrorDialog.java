/*
 * Builds a one-button alert whose message is picked from the error code in the fragment arguments.
 */
package com.pelvavio.mirrors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.facewarp.funnyface.R;

/** Shows the message of the "error" argument: -2 low space, -3 no storage, -10 camera not opened. */
public class ErrorDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int message;

        // Any code other than -2 and -3, such as -10, gets the camera error message; without
        // arguments set, getArguments is null and this throws.
        switch (getArguments().getInt("error")) {
        case -2:
            message = R.string.msg_low_space;
            break;
        case -3:
            message = R.string.msg_no_storage;
            break;
        default:
            message = R.string.msg_camera_error;
            break;
        }
        return new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.ok, null).create();
    }
}
