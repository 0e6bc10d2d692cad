package com.app.ui.dialogs.paytmpayment;

import androidx.fragment.app.DialogFragment;

/**
 * The wallet payment dialog; AddCashActivity only names it (the tag of its payment dialog).
 */
public class PaytmPaymentDialog extends DialogFragment {
}
