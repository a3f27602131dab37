/*
 * Feeds a RecyclerView from a list of CourseInfo entries: Course entries become full course rows
 * and other CourseInfo entries become summary rows. getItemViewType returns a layout resource id,
 * and onCreateViewHolder inflates that same id, so the view type and the layout are one number.
 * CourseInfoHolder looks up every view it knows once; a view the inflated layout lacks stays null,
 * and onBindViewHolder touches only the views that belong to the row's type. The adapter holds the
 * caller's list itself, so clear, updateData and appendData change that list, and only the last
 * two make the RecyclerView redraw.
 */
package com.valroren.nouneduportal.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;

import java.util.ArrayList;

public class CourseListArrayAdapter extends RecyclerView.Adapter<CourseListArrayAdapter.CourseInfoHolder> {
    /**
     * The caller's list, shared rather than copied; every read and change below goes through it.
     */
    private ArrayList<CourseInfo> myDataset;

    public CourseListArrayAdapter(ArrayList<CourseInfo> myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element keeps this default. A Course gets the same layout, and any other
        // CourseInfo gets course_info_item.
        int viewType = R.layout.course_list_item;
        CourseInfo current = myDataset.get(position);
        if(current instanceof Course) {
            viewType = R.layout.course_list_item;
        } else if(current instanceof CourseInfo) {
            viewType = R.layout.course_info_item;
        }
        return viewType;
    }

    @Override
    public CourseInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType received here is the layout id from getItemViewType. Passing false leaves
        // attaching to the RecyclerView, which adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        CourseInfoHolder vh = new CourseInfoHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CourseInfoHolder holder, int position) {
        // The row's type decides which holder views exist, so each branch binds only the views of
        // the layout getItemViewType picked for this position.
        CourseInfo baseModel = myDataset.get(position);
        if(baseModel instanceof Course) {
            Course course = (Course) baseModel;
            holder.course_code.setText(course.course_code);
            holder.course_title.setText(course.course_title);
            holder.course_type.setText(course.course_type);
            // A recycled row may have been changed for another course, so it is set back first.
            holder.other_info_layout.setVisibility(View.VISIBLE);
            holder.course_type.setVisibility(View.VISIBLE);
            holder.grade_point.setVisibility(View.VISIBLE);
            holder.course_unit.setLayoutParams(holder.course_unit_params);
            // A material containing "?" hides the fee and date block and the type, and stretches
            // course_unit to full width. Otherwise a material of "5000" shows as "=N=5000".
            if(course.course_material.contains("?")) {
                holder.other_info_layout.setVisibility(View.GONE);
                holder.course_type.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.course_unit.setLayoutParams(layoutParams);
            } else {
                holder.course_material.setText("=N=" + course.course_material);
                holder.reg_date.setText(course.reg_date);
            }
            // A unit of 0 shows as "?"; a unit of 3 shows as "3".
            if(course.course_unit == 0) {
                holder.course_unit.setText("?");
            } else {
                holder.course_unit.setText(String.valueOf(course.course_unit));
            }
            // A grade that is empty or only spaces hides grade_point, which the reset above had
            // made visible.
            if(course.grade_letter.trim().length() == 0) {
                holder.grade_point.setVisibility(View.GONE);
            } else {
                holder.grade_point.setText(course.grade_letter);
            }
            // Compared without regard to case, so "UNAVAILABLE" also hides the type.
            if(course.course_type.equalsIgnoreCase("Unavailable")) {
                holder.course_type.setVisibility(View.GONE);
            }
            if(course.course_status.equalsIgnoreCase("Unavailable")) {

            }
        } else if (baseModel instanceof CourseInfo) {
            // Summary rows reuse the code and title views: the status text goes in the first, and
            // the unit count as text in the second (18 gives "18").
            holder.course_code.setText(baseModel.course_status);
            holder.course_title.setText(String.valueOf(baseModel.course_unit));
        }
    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }

    /**
     * Empties the shared list without notifying, so the RecyclerView is not told about the change.
     */
    public void clear() {
        myDataset.clear();
    }

    public CourseInfo getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * baseModels must be a different list from the one the adapter holds, since clearing first
     * would also empty it before the copy.
     */
    public void updateData(ArrayList<CourseInfo> baseModels) {
        myDataset.clear();
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing rows and redraws the whole list.
     */
    public void appendData(ArrayList<CourseInfo> baseModels) {
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so binding does not search the view tree again on each reuse.
     */
    public static class CourseInfoHolder extends RecyclerView.ViewHolder {
        public TextView course_code;
        public TextView course_title;
        public TextView course_unit;
        public TextView course_type;
        public TextView reg_date;
        public TextView course_material;
        public TextView grade_point;
        RelativeLayout other_info_layout;
        /**
         * Saved at construction so each course bind can put course_unit back after a "?" material
         * changed its width.
         */
        ViewGroup.LayoutParams course_unit_params;

        public CourseInfoHolder(View v) {
            super(v);
            course_code = (TextView) itemView.findViewById(R.id.course_code);
            course_title = (TextView) itemView.findViewById(R.id.course_title);
            course_unit = (TextView) itemView.findViewById(R.id.course_unit);
            // Only course rows have a unit; their binding changes its layout and sets it back.
            course_unit_params = course_unit == null ? null : course_unit.getLayoutParams();
            course_type = (TextView) itemView.findViewById(R.id.course_type);

            reg_date = (TextView) itemView.findViewById(R.id.reg_date);
            course_material = (TextView) itemView.findViewById(R.id.course_material);
            grade_point = (TextView) itemView.findViewById(R.id.grade_point);

            other_info_layout = (RelativeLayout) itemView.findViewById(R.id.other_info_layout);
        }
    }
}
