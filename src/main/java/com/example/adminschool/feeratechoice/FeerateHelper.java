/*
 * Binds each ModelFeeratechoice in a list to one row of the given layout, filling five text views
 * and a checkbox, and writes every checkbox toggle back into that item's status. Feeratechoice
 * builds this adapter from the fee rates the server returns. It later rebuilds rows through
 * getViewByPosition to read which ones are checked, so the model's status is the state the two
 * classes share.
 */
package com.example.adminschool.feeratechoice;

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

public class FeerateHelper extends ArrayAdapter<ModelFeeratechoice> {
    /**
     * The same list is handed to the superclass, and getView indexes it directly by position.
     */
    private ArrayList<ModelFeeratechoice> modelFeeratechoices;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public FeerateHelper(Context ctx, int viewResourceId, ArrayList<ModelFeeratechoice> modelFeeratechoices) {
        super(ctx, viewResourceId, modelFeeratechoices);
        this.modelFeeratechoices = modelFeeratechoices;
        // This inflater is used with mViewResourceId to build every row.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused; the checkbox
        // state is kept in the model's status, so a row built again shows it.
        convertView = mInflater.inflate(mViewResourceId, null);
        ModelFeeratechoice modelFeeratechoice = modelFeeratechoices.get(position);
        convertView.setLongClickable(true);
        if (modelFeeratechoices != null) {
            //Table row text view
            TextView txtId = (TextView) convertView.findViewById(R.id.txtId);
            TextView txtFeehead = convertView.findViewById(R.id.txtFeehead);
            TextView txtFeeTypeId = convertView.findViewById(R.id.txtFeeTypeId);
            TextView txtFeeType = convertView.findViewById(R.id.txtFeeType);
            TextView txtFeeRate = convertView.findViewById(R.id.txtFeeRate);
            CheckBox status = convertView.findViewById(R.id.status);
            // Each text view is set only when its model value is non-null; because the row is
            // freshly inflated, a null leaves the layout's default text.
            if (modelFeeratechoice.getId() != null) {
                txtId.setText(modelFeeratechoice.getId());
            }
            if (modelFeeratechoice.getFee_head() != null) {
                txtFeehead.setText(modelFeeratechoice.getFee_head());
            }
            if (modelFeeratechoice.getFee_type_id() != null) {
                txtFeeTypeId.setText(modelFeeratechoice.getFee_type_id());
            }
            if (modelFeeratechoice.getFee_type() != null) {
                txtFeeType.setText(modelFeeratechoice.getFee_type());
            }
            if (modelFeeratechoice.getFee_rate() != null) {
                txtFeeRate.setText(modelFeeratechoice.getFee_rate());
            }

            // The status must be non-null, since the Boolean is unboxed here; Feeratechoice
            // creates every item with false.
            if(modelFeeratechoice.getStatus()){
                status.setChecked(true);
            }else{
                status.setChecked(false);
            }
            // The listener is attached after setChecked, so setting the initial state does not
            // write back into the model; each later toggle stores isChecked in the item, and any
            // rebuilt row then shows it.
            status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    modelFeeratechoice.setStatus(isChecked);
                }
            });
        }
        return convertView;
    }
}
