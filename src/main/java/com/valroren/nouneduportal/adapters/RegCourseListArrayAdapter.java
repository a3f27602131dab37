/*
 * Shows courses the user can tick for registration, alongside summary rows for plain CourseInfo
 * entries. The tick state lives in each entry's selected flag in the shared list, and the checkbox
 * only mirrors it. Compulsory courses are forced selected on every bind, and their rows take no
 * taps. Each tap on an optional course flips its flag, updates the checkbox and calls
 * RegisterCoursesFragment.updateRegisterationInfo. getArrayList returns that same list, so its
 * caller reads the selections the taps made.
 */
package com.valroren.nouneduportal.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.fragments.RegisterCoursesFragment;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;

import java.util.ArrayList;

public class RegCourseListArrayAdapter extends RecyclerView.Adapter<RegCourseListArrayAdapter.CourseInfoHolder> {
    private ArrayList<CourseInfo> myDataset;

    /**
     * Returns the adapter's own list, so the selected flags set by binding and by taps can be read
     * through it.
     */
    public ArrayList<CourseInfo> getArrayList() {
        return myDataset;
    }

    public RegCourseListArrayAdapter(ArrayList<CourseInfo> myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element keeps this default. A Course gets the registration layout, and any other
        // CourseInfo gets course_info_item.
        int viewType = R.layout.course_list_item;
        CourseInfo current = myDataset.get(position);
        if(current instanceof Course) {
            viewType = R.layout.reg_course_list_item;
        } else if(current instanceof CourseInfo) {
            viewType = R.layout.course_info_item;
        }
        return viewType;
    }

    @Override
    public CourseInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        CourseInfoHolder vh = new CourseInfoHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CourseInfoHolder holder, int position) {
        CourseInfo baseModel = myDataset.get(position);
        if(baseModel instanceof Course) {
            Course course = (Course) baseModel;
            holder.course_code.setText(course.course_code);
            holder.course_title.setText(course.course_title);
            // The fee gets a prefix and a suffix, so a material of "5000" reads "=N=5000.00".
            holder.course_material.setText("=N=" + course.course_material + ".00");
            // The reg_date view shows the course type in this layout.
            holder.reg_date.setText(course.course_type);
            holder.course_status.setText(course.course_status);
            if(course.course_unit == 0) {
                holder.course_unit.setText("?");
            } else {
                holder.course_unit.setText(String.valueOf(course.course_unit));
            }
            // The flag is set in the data, not only on the checkbox, so a compulsory course counts
            // as selected even if its row is never tapped.
            if(course.is_compulsory) {
                myDataset.get(position).selected = true;
                CheckBox course_checkbox = (CheckBox) holder.course_layout.findViewById(R.id.course_checkbox);
                course_checkbox.setChecked(true);
                // A recycled row must not keep the listener of the course it showed before.
                holder.course_layout.setOnClickListener(null);
            } else {
                // A recycled row must not keep the tick of the course it showed before.
                ((CheckBox) holder.course_layout.findViewById(R.id.course_checkbox)).setChecked(myDataset.get(position).selected);
                // The position is captured when the row is bound, and the listener indexes the
                // list with it.
                final int pos = position;
                holder.course_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The data flag flips first, and the checkbox then copies it, so the two
                        // cannot drift apart.
                        myDataset.get(pos).selected = !myDataset.get(pos).selected;
                        CheckBox course_checkbox = (CheckBox) view.findViewById(R.id.course_checkbox);
                        course_checkbox.setChecked(myDataset.get(pos).selected);
                        // Asks the fragment to recompute its registration summary after every
                        // change of selection.
                        RegisterCoursesFragment.updateRegisterationInfo();
                    }
                });
            }
        } else if (baseModel instanceof CourseInfo) {
            // Summary rows show the status text in the code view and the unit count, as text, in
            // the title view.
            holder.course_code.setText(baseModel.course_status);
            holder.course_title.setText(String.valueOf(baseModel.course_unit));
        }
    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }

    /**
     * Empties the shared list without redrawing, which also drops every selection.
     */
    public void clear() {
        myDataset.clear();
    }

    public CourseInfo getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * The new entries replace the old ones in the shared list, and the selected flags of the old
     * entries are lost with them.
     */
    public void updateData(ArrayList<CourseInfo> baseModels) {
        myDataset.clear();
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Appends entries that keep their own selected flags, then redraws the whole list.
     */
    public void appendData(ArrayList<CourseInfo> baseModels) {
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * course_layout is the tappable container that holds the checkbox, and both are looked up from
     * it during binding.
     */
    public static class CourseInfoHolder extends RecyclerView.ViewHolder {
        public TextView course_code;
        public TextView course_title;
        public TextView course_unit;
        public TextView course_status;
        public TextView reg_date;
        public TextView course_material;
        public TextView grade_point;
        LinearLayout course_layout;

        public CourseInfoHolder(View v) {
            super(v);
            course_code = (TextView) itemView.findViewById(R.id.course_code);
            course_title = (TextView) itemView.findViewById(R.id.course_title);
            course_unit = (TextView) itemView.findViewById(R.id.course_unit);
            course_status = (TextView) itemView.findViewById(R.id.course_status);

            reg_date = (TextView) itemView.findViewById(R.id.reg_date);
            course_material = (TextView) itemView.findViewById(R.id.course_material);
            grade_point = (TextView) itemView.findViewById(R.id.grade_point);
            course_layout = (LinearLayout) itemView.findViewById(R.id.course_layout);
        }
    }
}
