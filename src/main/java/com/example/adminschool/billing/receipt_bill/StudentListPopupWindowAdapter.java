/*
 * Binds each ModelStudentList to a row of the student list layout, showing all seven of its fields
 * as text. It keeps the list it is given rather than a copy. getItem returns the model itself,
 * which the popup's click listener casts back. Rows are recycled through a ViewHolder stored in
 * each row's tag.
 */
package com.example.adminschool.billing.receipt_bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

public class StudentListPopupWindowAdapter extends BaseAdapter {

    private ArrayList<ModelStudentList> data;
    private LayoutInflater inflater;

    /**
     * The list reference is stored as given, so it should not be changed while the adapter is in
     * use.
     */
    public StudentListPopupWindowAdapter(Context context, ArrayList<ModelStudentList> data) {
        this.data = data;
        this. inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ModelStudentList at that index; the popup's click handler relies on this
        // type.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, since the rows carry no numeric key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so the lookups run only once per
        // inflated row.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.student_list_popup_window_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.admId = (TextView) convertView.findViewById(R.id.adm_id);
            viewHolder.rollNo = (TextView) convertView.findViewById(R.id.roll_no);
            viewHolder.stdName = (TextView) convertView.findViewById(R.id.std_name);
            viewHolder.section = (TextView) convertView.findViewById(R.id.section);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.scholarship_id = (TextView) convertView.findViewById(R.id.scholarshipId);
            viewHolder.billing_frequency = (TextView) convertView.findViewById(R.id.billingFrequencyId);
            // Storing the holder in the tag lets the else branch get the views back without
            // searching again.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row never keeps text from its earlier
        // position.
        viewHolder. admId. setText(data.get(position). getAdmId());
        viewHolder. rollNo. setText(data.get(position). getRollNo());
        viewHolder. stdName. setText(data.get(position). getStdName());
        viewHolder. section. setText(data.get(position). getSection());
        viewHolder. address. setText(data.get(position). getAddress());
        viewHolder. scholarship_id. setText(data.get(position). getScholarship_id());
        viewHolder.billing_frequency. setText(data.get(position).getBilling_frequency_id());
        return convertView;
    }
    /**
     * Caches the seven TextViews of one row.
     */
    private class ViewHolder{
        TextView admId, rollNo, stdName, section, address, scholarship_id, billing_frequency;
    }
}
