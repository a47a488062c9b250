/*
 * Binds a list of ModelMarkcomparision rows to a ListView, one mark_comparison_format row per
 * entry. getView inflates a row only when no recycled view is passed in, keeps that row's seven
 * TextViews in a ViewHolder stored as the view's tag, and on reuse reads them back from the tag
 * instead of searching again. Every call, new or recycled, writes all seven fields from the model
 * at that position, so a reused row never shows stale text.
 */
package com.example.adminschool.examination.markcomparision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

public class MarkcomparisionAdapter extends BaseAdapter {

    private ArrayList<ModelMarkcomparision> data;
    private LayoutInflater inflater;

    public MarkcomparisionAdapter(Context context, ArrayList<ModelMarkcomparision> data) {
        // Keeps the caller's list itself rather than a copy, so count and rows follow that list.
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            // Passing the parent with false applies the row layout's parameters without attaching
            // the row to the parent, which the ListView does itself.
            convertView = inflater.inflate(R.layout.mark_comparison_format,parent, false);
            viewHolder = new ViewHolder();
//            view holder widget reference
            viewHolder.sn = (TextView) convertView.findViewById(R.id.txtSn);
            viewHolder.subject = (TextView) convertView.findViewById(R.id.txtSubject);
            viewHolder.first_term = (TextView) convertView.findViewById(R.id.txtFirstTerm);
            viewHolder.second_term = (TextView) convertView.findViewById(R.id.txtSecondTerm);
            viewHolder.third_term = (TextView) convertView.findViewById(R.id.txtThirdTerm);
            viewHolder.fourth_term = (TextView) convertView.findViewById(R.id.txtFourthTerm);
            viewHolder.anual_exam = (TextView) convertView.findViewById(R.id.txtAnualExam);

            convertView.setTag(viewHolder);
        }else {
            // A recycled row always came from this method, so its tag is the ViewHolder set above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.sn.setText(data.get(position).getSn());
        viewHolder.subject.setText(data.get(position).getSubject());
        viewHolder.first_term.setText(data.get(position).getFirst_term());
        viewHolder.second_term.setText(data.get(position).getSecond_term());
        viewHolder.third_term.setText(data.get(position).getThird_term());
        viewHolder.fourth_term.setText(data.get(position).getFourth_term());
        viewHolder.anual_exam.setText(data.get(position).getAnual_exam());
        return convertView;
    }
    /**
     * Holds one row's views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView sn, subject, first_term, second_term, third_term, fourth_term, anual_exam;
    }
}
