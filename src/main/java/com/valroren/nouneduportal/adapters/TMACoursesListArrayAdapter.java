/*
 * Lists TMA courses in a RecyclerView using one layout, tma_course_list_item, and binds only each
 * course's code and title. The constructor's list is the adapter's own data, and clear, updateData
 * and appendData change it, with only the last two redrawing.
 */
package com.valroren.nouneduportal.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.model.TMACourse;

import java.util.ArrayList;

public class TMACoursesListArrayAdapter extends RecyclerView.Adapter<TMACoursesListArrayAdapter.TMACourseHolder> {
    private ArrayList<TMACourse> myDataset;

    public TMACoursesListArrayAdapter(ArrayList<TMACourse> myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and returning its id lets onCreateViewHolder inflate it
        // directly.
        return R.layout.tma_course_list_item;
    }

    @Override
    public TMACourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        TMACourseHolder vh = new TMACourseHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(TMACourseHolder holder, int position) {
        TMACourse baseModel = myDataset.get(position);
        // Each bind overwrites both text views, so a reused row keeps nothing from the course it
        // showed before.
        holder.course_code.setText(baseModel.course_code);
        holder.course_title.setText(baseModel.course_title);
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

    public TMACourse getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * Clearing comes first, so baseModels must be a different list from the adapter's own.
     */
    public void updateData(ArrayList<TMACourse> baseModels) {
        myDataset.clear();
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing courses and then redraws everything.
     */
    public void appendData(ArrayList<TMACourse> baseModels) {
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Holds the two text views found in tma_course_list_item.
     */
    public static class TMACourseHolder extends RecyclerView.ViewHolder {
        public TextView course_code;
        public TextView course_title;

        public TMACourseHolder(View v) {
            super(v);
            course_code = (TextView) itemView.findViewById(R.id.course_code);
            course_title = (TextView) itemView.findViewById(R.id.course_title);
        }
    }
}
