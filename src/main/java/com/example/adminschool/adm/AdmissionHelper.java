/*
 * List adapter for the admission register. For each position it inflates the row layout given to
 * the constructor and takes the ModelAdmission at that position. It then writes the student's
 * joined display name, class, section, roll number, gender and phone into six text views.
 */
package com.example.adminschool.adm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * Draws one admission per row: the student's name, class, section, roll number, gender and phone.
 */
public class AdmissionHelper extends ArrayAdapter<ModelAdmission> {
    private ArrayList<ModelAdmission> modelAdmission;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public AdmissionHelper(Context context, int textViewResourceId, ArrayList<ModelAdmission> objects) {
        super(context, textViewResourceId, objects);
        // This is the same list object the superclass holds, so items added or removed through the
        // adapter are seen by getView too.
        this.modelAdmission = objects;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from mViewResourceId, so the convertView passed in is not
        // reused.
        convertView = mInflater.inflate(mViewResourceId, null);
        // position comes from the ListView and stays below getCount, which ArrayAdapter takes from
        // this same list.
        ModelAdmission adm = modelAdmission.get(position);

        TextView name = (TextView) convertView.findViewById(R.id.admName);
        TextView className = (TextView) convertView.findViewById(R.id.admClass);
        TextView section = (TextView) convertView.findViewById(R.id.admSection);
        TextView rollNo = (TextView) convertView.findViewById(R.id.admRollNo);
        TextView gender = (TextView) convertView.findViewById(R.id.admGender);
        TextView phone = (TextView) convertView.findViewById(R.id.admPhone);

        // Names are joined with single spaces and empty parts skipped, e.g. "Ram", "", "Sharma"
        // gives "Ram Sharma".
        String stdName = adm.getFirst_name();
        if (!adm.getMiddle_name().isEmpty()) stdName += " " + adm.getMiddle_name();
        if (!adm.getLast_name().isEmpty()) stdName += " " + adm.getLast_name();
        name.setText(stdName);
        className.setText(adm.getClass_name());
        section.setText(adm.getSection());
        rollNo.setText(adm.getRoll_no());
        gender.setText(adm.getGender());
        phone.setText(adm.getPhone_no());
        return convertView;
    }
}
