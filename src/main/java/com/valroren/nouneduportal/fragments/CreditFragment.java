/*
 * Shows one page of the e-wallet: a list bound to an adapter held in a static field of
 * EWalletFragment, plus credit, debit and balance lines. The totals can arrive before or after the
 * views exist. setEWalletInfo stores them, and onCreateView shows whatever is stored, so either
 * order ends with the same text. Subclasses change only which static adapter getAdapter returns.
 */
package com.valroren.nouneduportal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.PaymentListArrayAdapter;

/**
 * The Credit page of the e-wallet: its transactions, the two totals and the balance.
 */
public class CreditFragment extends Fragment {

    TextView total_credit, total_debit, balance;
    /**
     * These stay empty until setEWalletInfo runs, so a page built first shows only the labels,
     * such as "Total Credit: =N=".
     */
    String credit = "", debit = "", wallet = "";

    PaymentListArrayAdapter getAdapter() {
        return EWalletFragment.credits;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ewallet_page, container, false);
        total_credit = (TextView) rootView.findViewById(R.id.total_credit);
        total_debit = (TextView) rootView.findViewById(R.id.total_debit);
        balance = (TextView) rootView.findViewById(R.id.balance);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.myrecyclerview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(getAdapter());
        showEWalletInfo();
        return rootView;
    }

    /**
     * Keeps the totals and the balance, and shows them once the page has its views.
     */
    public void setEWalletInfo(String credit, String debit, String balance) {
        this.credit = credit;
        this.debit = debit;
        this.wallet = balance;
        // total_credit is set only in onCreateView, so null means the views are not built yet and
        // the values wait in the fields. For example, credit "5,000.00" later shows as "Total
        // Credit: =N=5,000.00".
        if (total_credit != null) showEWalletInfo();
    }

    void showEWalletInfo() {
        total_credit.setText("Total Credit: =N=" + credit);
        total_debit.setText("Total Debit: =N=" + debit);
        balance.setText("Balance: =N=" + wallet);
    }
}
