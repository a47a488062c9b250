/*
 * Inflates a new row for each position from the layout id given at construction, then copies six
 * values from the ModelStaff at that position into fixed text view ids. The only derived value is
 * the status label.
 */
package com.example.adminschool.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * Draws one staff member per row: name, address, mobile, e-mail, designation and status, where
 * status "1" shows as Active and anything else as Passive.
 */
public class StaffAdapter extends ArrayAdapter<ModelStaff> {
    /**
     * This is the same list the superclass holds, so adding or clearing through the adapter
     * changes what getView reads.
     */
    private ArrayList<ModelStaff> modelStaff;
    private LayoutInflater mInflater;
    /**
     * The row layout must contain all six text view ids used in getView. If one is missing,
     * findViewById returns null and the setText that follows throws.
     */
    private int mViewResourceId;

    public StaffAdapter(Context context, int textViewResourceId, ArrayList<ModelStaff> objects) {
        super(context, textViewResourceId, objects);
        this.modelStaff = objects;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is ignored and a new view is inflated for every call. Because
        // the parent is null, the layout params of the row root are not applied.
        convertView = mInflater.inflate(mViewResourceId, null);
        ModelStaff staff = modelStaff.get(position);

        TextView txtStaffName = (TextView) convertView.findViewById(R.id.txtStaffName);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
        TextView txtMobileNo = (TextView) convertView.findViewById(R.id.txtMobileNo);
        TextView txtEmail = (TextView) convertView.findViewById(R.id.txtEmail);
        TextView txtDesignation = (TextView) convertView.findViewById(R.id.txtDesignation);
        TextView txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);

        txtStaffName.setText(staff.getStaffName());
        txtAddress.setText(staff.getAddress());
        txtMobileNo.setText(staff.getMobileNo());
        txtEmail.setText(staff.getEmail());
        txtDesignation.setText(staff.getDesignation());
        // Only the exact text "1" counts as active; "1 " or "true" shows Passive, and a null
        // status throws here.
        if (staff.getStatus().equals("1")) {
            txtStatus.setText("Active");
        } else {
            txtStatus.setText("Passive");
        }
        return convertView;
    }
}
