/*
 * Lists TMA entries using the single layout tma_pending_list_item. onBindViewHolder puts the
 * entry's id in the tma_course_code view. It shows the value as a number in the course_code view
 * when the value parses, and the entry's course_code when it does not. The adapter works on the
 * caller's list directly, and updateData and appendData refresh the view after changing it.
 */
package com.valroren.nouneduportal.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.model.TMAEntry;

import java.util.ArrayList;

public class TMAEntryListArrayAdapter extends RecyclerView.Adapter<TMAEntryListArrayAdapter.TMAEntryHolder> {
    private ArrayList<TMAEntry> myDataset;

    public TMAEntryListArrayAdapter(ArrayList<TMAEntry> myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry shares one layout, and its id is what onCreateViewHolder inflates.
        return R.layout.tma_pending_list_item;
    }

    @Override
    public TMAEntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        TMAEntryHolder vh = new TMAEntryHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(TMAEntryHolder holder, int position) {
        TMAEntry baseModel = myDataset.get(position);
        // The view named tma_course_code shows the entry's id.
        holder.tma_course_code.setText(baseModel.id);
        try {
            // The value goes through Double, so "15" shows as "15.0" and "7.50" as "7.5". A value
            // such as "pending" throws NumberFormatException, and the view then shows the entry's
            // course_code.
            holder.course_code.setText(String.valueOf(Double.parseDouble(baseModel.value)));
        } catch (NumberFormatException e) {
            holder.course_code.setText(baseModel.course_code);
        }
        holder.course_title.setText(baseModel.course_title);
    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }

    /**
     * Empties the shared list without redrawing.
     */
    public void clear() {
        myDataset.clear();
    }

    public TMAEntry getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * Replaces the contents in place, so passing the adapter's own list would empty it before the
     * copy.
     */
    public void updateData(ArrayList<TMAEntry> baseModels) {
        myDataset.clear();
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * New entries go after the current ones, then the list redraws.
     */
    public void appendData(ArrayList<TMAEntry> baseModels) {
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Holds the three text views of tma_pending_list_item, looked up once per inflated row.
     */
    public static class TMAEntryHolder extends RecyclerView.ViewHolder {
        public TextView tma_course_code;
        public TextView course_code;
        public TextView course_title;

        public TMAEntryHolder(View v) {
            super(v);
            tma_course_code = (TextView) itemView.findViewById(R.id.tma_course_code);
            course_code = (TextView) itemView.findViewById(R.id.course_code);
            course_title = (TextView) itemView.findViewById(R.id.course_title);
        }
    }
}
