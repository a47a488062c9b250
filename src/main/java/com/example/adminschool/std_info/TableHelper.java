/*
 * Builds each student row by inflating the layout given at construction and copying six values
 * from the ModelStmt at that position into fixed text view ids. Nothing is derived or formatted;
 * each value is shown exactly as stored.
 */
package com.example.adminschool.std_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * Draws one student per row: admission id, name, class, roll number, section and address. The
 * long click of StdinfoActivity reads these views back.
 */
public class TableHelper extends ArrayAdapter<ModelStmt> {
    /**
     * This is the same list the superclass holds, so changes made through the adapter show up in
     * getView.
     */
    private ArrayList<ModelStmt> modelStmt;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public TableHelper(Context context, int textViewResourceId, ArrayList<ModelStmt> objects) {
        super(context, textViewResourceId, objects);
        this.modelStmt = objects;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is ignored and a new one is inflated on every call. Because the parent
        // is null, the layout params of the row root are not applied.
        convertView = mInflater.inflate(mViewResourceId, null);
        ModelStmt stmt = modelStmt.get(position);

        // All six ids must exist in the row layout; a missing one makes findViewById return null
        // and the setText below throw.
        TextView admId = (TextView) convertView.findViewById(R.id.a_id);
        TextView stdName = (TextView) convertView.findViewById(R.id.std_name);
        TextView clName = (TextView) convertView.findViewById(R.id.cl_name);
        TextView rollNo = (TextView) convertView.findViewById(R.id.rollNo);
        TextView sec = (TextView) convertView.findViewById(R.id.sec);
        TextView address = (TextView) convertView.findViewById(R.id.address);

        admId.setText(stmt.getAdmId());
        stdName.setText(stmt.getName());
        clName.setText(stmt.getClassName());
        rollNo.setText(stmt.getRollNo());
        sec.setText(stmt.getSection());
        address.setText(stmt.getAddress());
        return convertView;
    }
}
