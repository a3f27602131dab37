/*
 * Lists payment records in a RecyclerView. getItemViewType picks payment_list_item for
 * PaymentDetails entries, and onCreateViewHolder inflates that id directly. PaymentInfoHolder
 * finds the description, amount, transaction number and date views, which onBindViewHolder fills
 * from the entry. The list passed to the constructor is the adapter's live data, and updateData
 * and appendData change it and then redraw.
 */
package com.valroren.nouneduportal.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.model.PaymentDetails;
import com.valroren.nouneduportal.model.PaymentInfo;

import java.util.ArrayList;

public class PaymentListArrayAdapter extends RecyclerView.Adapter<PaymentListArrayAdapter.PaymentInfoHolder> {
    private ArrayList<PaymentInfo> myDataset;

    public PaymentListArrayAdapter(ArrayList<PaymentInfo> myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries that are not PaymentDetails, including null, fall back to course_list_item, and
        // onBindViewHolder sets nothing on them.
        int viewType = R.layout.course_list_item;
        PaymentInfo current = myDataset.get(position);
        if(current instanceof PaymentDetails) {
            viewType = R.layout.payment_list_item;
        }
        return viewType;
    }

    @Override
    public PaymentInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        PaymentInfoHolder vh = new PaymentInfoHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PaymentInfoHolder holder, int position) {
        PaymentInfo baseModel = myDataset.get(position);
        if(baseModel instanceof PaymentDetails) {
            PaymentDetails payment = (PaymentDetails) baseModel;
            holder.description.setText(payment.description);
            // The amount is shown with an "=N=" prefix, so an amount of 5000 reads "=N=5000".
            holder.amount.setText("=N=" + payment.amount);
            holder.transaction_no.setText(payment.transaction_no);
            holder.transaction_date.setText(payment.transaction_date);
        }
    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }

    /**
     * Empties the shared list without notifying the RecyclerView.
     */
    public void clear() {
        myDataset.clear();
    }

    public PaymentInfo getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * Clears first and then copies, so passing the adapter's own list would leave it empty.
     */
    public void updateData(ArrayList<PaymentInfo> baseModels) {
        myDataset.clear();
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * New payments go after the existing ones, and then the whole list redraws.
     */
    public void appendData(ArrayList<PaymentInfo> baseModels) {
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Holds the four payment text views, found once when the row is inflated.
     */
    public static class PaymentInfoHolder extends RecyclerView.ViewHolder {
        public TextView transaction_no;
        public TextView description;
        public TextView transaction_date;
        public TextView amount;

        public PaymentInfoHolder(View v) {
            super(v);

            transaction_no = (TextView) itemView.findViewById(R.id.transaction_no);
            description = (TextView) itemView.findViewById(R.id.description);
            transaction_date = (TextView) itemView.findViewById(R.id.transaction_date);
            amount = (TextView) itemView.findViewById(R.id.amount);
        }
    }
}
