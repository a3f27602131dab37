package com.valroren.nouneduportal.fragments;

import com.valroren.nouneduportal.adapters.PaymentListArrayAdapter;

/**
 * The Debit page of the e-wallet: the Credit page's totals and balance over the debit list.
 */
public class DebitFragment extends CreditFragment {

    @Override
    PaymentListArrayAdapter getAdapter() {
        return EWalletFragment.debit;
    }
}
