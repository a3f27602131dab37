/*
 * Shows the e-wallet screen as two pager tabs, credit and debit, and fills them from a background
 * fetch of wallet transactions. onCreateView builds the pager and tabs, reads the stored balance,
 * then starts FetchPaymentsTask. Its result goes to updatePaymentResponse, which stores new
 * payments through EduPortalDataHandler. processPayments then reads every stored payment back,
 * splits them by channel into the two static list adapters, and sums each side. The formatted
 * totals and the balance reach the tab fragments through ViewPagerAdapter.setEWalletInfo about 1.5
 * seconds later, on the UI thread.
 */
package com.valroren.nouneduportal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.PaymentListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.PaymentInfo;
import com.valroren.nouneduportal.model.SessionPayments;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetSessionPaymentsOperation;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EWalletFragment extends Fragment {

    /**
     * Labels and icons are matched by index: position 0 is credit and 1 is debit, the same order
     * in which setupViewPager adds the pages.
     */
    CharSequence Titles[] = {"Credit", "Debit"};
    int[] tabIcons = {R.mipmap.ic_action_import, R.mipmap.ic_action_export};
    ViewPager pager;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;
    Fragment creditFragment;
    Fragment debitFragment;
    /**
     * fetchResults starts a new task only while this is false.
     */
    boolean busy;
    FetchPaymentsTask fetchPaymentsTask;
    /**
     * Wallet balance with the "=N=" prefix removed; it is passed to the tabs as the third argument
     * of setEWalletInfo.
     */
    String e_wallet;

    AlertDialog alertDialog;

    /**
     * Static, so the same adapters serve every instance of this fragment and keep their rows when
     * the view is rebuilt; processPayments refills both.
     */
    public static PaymentListArrayAdapter credits;
    public static PaymentListArrayAdapter debit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.ewallet_layout, container, false);

        // Created only on first use; a later view reuses the adapter and the rows it already holds
        // until processPayments replaces them.
        if (credits == null) {
            credits = new PaymentListArrayAdapter(new ArrayList<PaymentInfo>());
        }

        if (debit == null) {
            debit = new PaymentListArrayAdapter(new ArrayList<PaymentInfo>());
        }

        final StudentProfile studentProfile = EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
        // A stored balance of "=N=5,000.00" becomes "5,000.00".
        e_wallet = studentProfile.ewallet_balance.replace("=N=","");

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The field is still null when the first view is built; setupViewPager, called next,
        // creates the adapter and sets it on the pager.
        pager.setAdapter(adapter);

        setupViewPager(pager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // This must run before setupTabIcons, because getTabAt only finds tabs once the layout has
        // made one for each pager page.
        tabLayout.setupWithViewPager(pager);
        setupTabIcons();

        // A new fetch starts every time the view is created.
        fetchResults();

        return rootView;
    }

    private void setupTabIcons() {

        for (int i = 0; i < Titles.length; i++) {

            // Each tab gets its own inflated TextView; the icon goes in the top drawable slot, so
            // it sits above the label.
            TextView tabOne = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
            tabOne.setText(Titles[i]);
            tabOne.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
            tabLayout.getTabAt(i).setCustomView(tabOne);

        }
    }

    private void setupViewPager(ViewPager viewPager) {

        // Each call makes a new adapter and new page fragments; the child fragment manager ties
        // the pages to this fragment's lifecycle.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        creditFragment = new CreditFragment();
        adapter.addFrag(creditFragment, Titles[0].toString());

        debitFragment = new DebitFragment();
        adapter.addFrag(debitFragment, Titles[1].toString());

        viewPager.setAdapter(adapter);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no title, the tabs show only the custom views set in setupTabIcons.
            return null;
        }

        /**
         * Forwards the same three strings to each page according to its type; a page of any other
         * type is skipped.
         */
        public void setEWalletInfo(String credit, String debit,String balance) {
            for (int i=0; i<mFragmentList.size(); i++) {
                if (mFragmentList.get(i) instanceof CreditFragment) {
                    ((CreditFragment)mFragmentList.get(i)).setEWalletInfo(credit,debit,balance);
                } else if (mFragmentList.get(i) instanceof DebitFragment) {
                    ((DebitFragment)mFragmentList.get(i)).setEWalletInfo(credit,debit,balance);


                }
            }
        }
    }

    void fetchResults() {
        if (!busy) {
            fetchPaymentsTask = new FetchPaymentsTask();
            fetchPaymentsTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A fetch still running must neither touch the activity that is gone nor leak its spinner.
        if (fetchPaymentsTask != null) {
            fetchPaymentsTask.closed = true;
            fetchPaymentsTask.progressDialog.dismiss();
        }
    }

    /**
     * onPreExecute shows a modal spinner, doInBackground builds and sends the query, and
     * onPostExecute hands the parsed result to updatePaymentResponse unless the fragment has been
     * detached.
     */
    private class FetchPaymentsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        SessionPayments sessionPayments;
        /**
         * Set by onDetach; when it is true, onPostExecute does nothing at all.
         */
        public boolean closed = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    getActivity());
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching Transactions...");
            // The user cannot dismiss the spinner; only onPostExecute or onDetach closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            Log.w(getClass().getName(),"fetch");
            // Reset first, so any exception below leaves it null, which updatePaymentResponse
            // reports as a network error.
            sessionPayments = null;

            Log.w(getClass().getName(),"Initializing");
            try {
                StudentProfile studentProfile = EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
                String request_type = "ewallet_transactions";
                String query = "request_type=" + request_type
                        + "&matric_no=" + URLEncoder.encode(studentProfile.matric_no, "UTF-8")
                        + "&stu_password=" + URLEncoder.encode(studentProfile.token, "UTF-8");

                // Every value is encoded, so a value "AB 12" is sent as "AB+12" and no space is
                // left for this to replace.
                query = query.replace(" ", "%20");

                GetSessionPaymentsOperation op = new GetSessionPaymentsOperation(null, query);

                // The same operation object carries the query for HttpClient and parses the raw
                // response into SessionPayments.
                sessionPayments = op.parseResponse(HttpClient.sendRequest(op));

            } catch (Exception e) {
                // The error is only printed, and sessionPayments stays null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (!this.closed) {
                progressDialog.dismiss();
                updatePaymentResponse(sessionPayments);
            }
        }
    }



    /**
     * A null result shows a network-error dialog, a status of SUCCESS (in any case) stores the
     * payments, and any other status shows the server's message. In all three cases
     * processPayments then rebuilds the lists from the store, so payments stored earlier still
     * show after a failed fetch.
     */
    void  updatePaymentResponse(SessionPayments sessionPayments) {
        if (sessionPayments==null) {
            Log.w(getClass().getName(),"Posts is null");
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("network error");
            alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();

        } else if (sessionPayments.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
            // This is the only place where new payments enter the store that processPayments
            // reads.
            EduPortalDataHandler.getInstance(getActivity()).addPayments(sessionPayments.payments);
        } else {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("error");
            alertDialog.setMessage(sessionPayments.login_response.response_message);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        }

        processPayments();
    }

    /**
     * A channel of "Debit" (in any case) goes to the debit list, and anything else goes to credit.
     * Each side is numbered from 1 in store order. Example: debit amounts "1,000" and "250.50" get
     * numbers "1" and "2" and a total of 1250.5, shown as "1,250.50".
     */
    void processPayments() {
        // 12500 formats as "12,500.00", and a total of 0 as "0.00".
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        double total_credit = 0;
        double total_debit = 0;

        ArrayList<PaymentInfo> new_credit = new ArrayList<>();
        ArrayList<PaymentInfo> new_debit = new ArrayList<>();

        ArrayList<PaymentInfo> payments = EduPortalDataHandler.getInstance(getActivity()).getAllPayments();

        int credit_count=1;
        int debit_count=1;
        for (int i=0; i<payments.size(); i++) {
            PaymentInfo paymentInfo = payments.get(i);
            if (paymentInfo.channel.equalsIgnoreCase("Debit")) {
                paymentInfo.number = String.valueOf(debit_count++);
                new_debit.add(paymentInfo);
                // An amount that is still not a number after the commas are removed throws
                // NumberFormatException, which ends the split here.
                total_debit += Double.parseDouble(paymentInfo.amount.replace(",",""));

            } else {
                paymentInfo.number = String.valueOf(credit_count++);
                new_credit.add(paymentInfo);
                total_credit += Double.parseDouble(paymentInfo.amount.replace(",",""));
            }
        }
        // Clearing first means the adapter holds exactly this pass's rows instead of adding to the
        // earlier ones.
        credits.clear();
        credits.appendData(new_credit);
        credits.notifyDataSetChanged();
        final String credit = formatter.format(total_credit);

        EWalletFragment.debit.clear();
        EWalletFragment.debit.appendData(new_debit);
        EWalletFragment.debit.notifyDataSetChanged();
        final String debit = formatter.format(total_debit);

        // Push the totals to the tab fragments on the UI thread after a short delay
        Thread timer = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1500);
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // credit and debit are the formatted totals captured above; e_wallet
                            // is the balance string set in onCreateView.
                            adapter.setEWalletInfo(credit,debit,e_wallet);
                        }
                    });
                }
                catch (Exception e)
                {
                }
            }
        };

        timer.start();

    }
}
