/*
 * Shows courses in exam layouts: Course entries use exam_list_item, and other CourseInfo entries
 * use exam_info_item. As in the other list adapters, getItemViewType returns the layout id that
 * onCreateViewHolder inflates. onBindViewHolder fills code, title, status and date for courses,
 * and only the status for summary rows. The adapter keeps the caller's list as its own data, and
 * updateData and appendData change that list and then redraw.
 */
package com.valroren.nouneduportal.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;

import java.util.ArrayList;

public class ExamListArrayAdapter extends RecyclerView.Adapter<ExamListArrayAdapter.CourseInfoHolder> {
    private ArrayList<CourseInfo> myDataset;

    public ExamListArrayAdapter(ArrayList<CourseInfo> myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // The default is kept only for a null element; every non-null entry takes one of the two
        // exam layouts.
        int viewType = R.layout.course_list_item;
        CourseInfo current = myDataset.get(position);
        if(current instanceof Course) {
            viewType = R.layout.exam_list_item;
        } else if(current instanceof CourseInfo) {
            viewType = R.layout.exam_info_item;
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
            // The course_material view shows the course's status here, not its material.
            holder.course_material.setText(course.course_status);
            holder.reg_date.setText(course.reg_date);
        } else if (baseModel instanceof CourseInfo) {
            // Summary rows fill only the code view, and they fill it with the status text.
            holder.course_code.setText(baseModel.course_status);
        }
    }

    @Override
    public int getItemCount() {
        return myDataset.size();
    }

    /**
     * Changes the shared list without notifying the RecyclerView.
     */
    public void clear() {
        myDataset.clear();
    }

    public CourseInfo getItem(int position) {
        return myDataset.get(position);
    }

    /**
     * Replaces the contents in place, so baseModels must not be the adapter's own list, or
     * clearing would empty it first.
     */
    public void updateData(ArrayList<CourseInfo> baseModels) {
        myDataset.clear();
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Keeps the current rows, adds the new ones after them, and then redraws.
     */
    public void appendData(ArrayList<CourseInfo> baseModels) {
        myDataset.addAll(baseModels);
        notifyDataSetChanged();
    }

    /**
     * Holds the four text views that both exam layouts are bound through.
     */
    public static class CourseInfoHolder extends RecyclerView.ViewHolder {
        public TextView course_code;
        public TextView course_title;
        public TextView reg_date;
        public TextView course_material;

        public CourseInfoHolder(View v) {
            super(v);
            course_code = (TextView) itemView.findViewById(R.id.course_code);
            course_title = (TextView) itemView.findViewById(R.id.course_title);

            reg_date = (TextView) itemView.findViewById(R.id.reg_date);
            course_material = (TextView) itemView.findViewById(R.id.course_material);
        }
    }
}
