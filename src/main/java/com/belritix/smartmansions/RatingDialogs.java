/*
 * Creates a DialogFragment that stores its title and message strings in its arguments and sends
 * its three buttons to a RatingCallback. The factory sets the callback field directly, so only the
 * fragment instance it returns has one. onCreateDialog rebuilds the AlertDialog from the
 * arguments, and the fragment handles each button itself.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Builds the app rating dialog: Rate / Feedback / No thanks.
 */
public class RatingDialogs {

    public static final String TAG = "RatingDialogs";

    public interface RatingCallback {
        void rateApplication();

        void provideFeedback();

        void noThanks();
    }

    public static DialogFragment createRatingDialog(FragmentActivity activity, RatingCallback callback) {
        RatingDialogFragment dialog = new RatingDialogFragment();
        Bundle args = new Bundle();
        // The strings are resolved now and stored in the arguments, so a recreated fragment can
        // still rebuild the dialog text.
        args.putString("title", activity.getString(R.string.rating_dialog_title));
        args.putString("message", activity.getString(R.string.rating_dialog_message));
        dialog.setArguments(args);
        dialog.mCallback = callback;
        return dialog;
    }

    public static class RatingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        // not kept when the fragment is recreated: the buttons then only close the dialog
        private RatingCallback mCallback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(R.string.rating_dialog_rate, this)
                    .setNeutralButton(R.string.rating_dialog_feedback, this)
                    .setNegativeButton(R.string.rating_dialog_no_thanks, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            FileLog.d(TAG, "rating dialog button " + which);
            // With no callback, a click only dismisses the dialog, which AlertDialog does on its
            // own after the click.
            if (mCallback == null) {
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mCallback.rateApplication();
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                mCallback.provideFeedback();
            } else {
                // Any other button id, which here means the negative button, counts as "No
                // thanks".
                mCallback.noThanks();
            }
        }
    }
}
