/*
 * Adapter that binds a list of ModelMonth to rows of the given layout, each with an id label, a
 * name label and a check box. Toggling a box writes the new state into that month's status. A
 * rebuilt row therefore shows the current choice, which Monthlist relies on when it reads rows
 * that are off screen.
 */
package com.example.adminschool.monthselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

public class MonthHelper extends ArrayAdapter<ModelMonth> {
    /**
     * The same list passed to super, so get(position) lines up with the adapter's count.
     */
    private ArrayList<ModelMonth> modelMonth;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public MonthHelper(Context context, int textViewResourceId, ArrayList<ModelMonth> modelMonthObjects) {
        super(context, textViewResourceId, modelMonthObjects);
        this.modelMonth = modelMonthObjects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and ignores the recycled view; the check box state is
        // kept in the month's status, so a row built again shows it.
        convertView = mInflater.inflate(mViewResourceId, null);

        // month is captured by the listener below, so each box updates only its own item.
        ModelMonth  month= modelMonth.get(position);
        convertView.setLongClickable(true);
        if (modelMonth != null) {
            TextView Id = (TextView) convertView.findViewById(R.id.txtId);
            TextView Mahina = (TextView) convertView.findViewById(R.id.txtMahina);
            CheckBox Status = (CheckBox) convertView.findViewById(R.id.status);

            if(month.getId() != null){
                Id.setText(month.getId());
            }
            if(month.getMahina() != null){
                Mahina.setText(month.getMahina());
            }

            // The state is restored before the listener is attached, so restoring it does not
            // trigger a write-back.
            if(month.getStatus()){
                Status.setChecked(true);
            }else{
                Status.setChecked(false);
            }
            Status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    month.setStatus(isChecked);
                }
            });
        }
        return convertView;
    }
}
