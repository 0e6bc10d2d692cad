package com.app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user a payment is done: the title under "message" and one button labelled "pos_btn",
 * reported to the listener as BUTTON_POSITIVE.
 */
public class TransactionDetailDialog extends DialogFragment {

    private DialogInterface.OnClickListener onClickListener;

    public static TransactionDetailDialog getInstance(Bundle bundle) {
        TransactionDetailDialog dialog = new TransactionDetailDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("message"))
                .setPositiveButton(requireArguments().getString("pos_btn"), onClickListener)
                .create();
    }
}
