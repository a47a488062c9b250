package com.example.adminschool.billing.receipt_bill.claimbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * Draws claim bill fee rows, hiding the text "null", empty strings and "0.00" amounts.
 */
public class TableHelper extends ArrayAdapter<ModelClaimbill> {

    private ArrayList<ModelClaimbill> modelClaimbill;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public TableHelper(Context context, int textViewResourceId, ArrayList<ModelClaimbill> objects) {
        super(context, textViewResourceId, objects);
        this.modelClaimbill = objects;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is never reused.
        convertView = mInflater.inflate(mViewResourceId, null);

        ModelClaimbill time = modelClaimbill.get(position);

        if (time != null) {

            TextView id =  (TextView) convertView.findViewById(R.id.fee_id);
            TextView date = (TextView) convertView.findViewById(R.id.alias_name);
            TextView rejectedby = (TextView) convertView.findViewById(R.id.fee_head);
            TextView reason = (TextView) convertView.findViewById(R.id.mahina);
            TextView fee = (TextView) convertView.findViewById(R.id.amount);
            TextView actualFee = (TextView) convertView.findViewById(R.id.discount);
            TextView appliedFee = (TextView) convertView.findViewById(R.id.credit);

            if (id != null) {
                id.setText(time.getFeeId());
            }
            // These two fields are only set when present; otherwise the freshly inflated row keeps
            // its layout default text.
            if (!"null".equals(time.getAliasName()) && !"".equals(time.getAliasName())){
                date.setText(time.getAliasName());
            }
            if (!"null".equals(time.getFeeHead()) && !"".equals(time.getFeeHead())){
                rejectedby.setText(time.getFeeHead());
            }
            if (!"null".equals(time.getMonthName()) && !"".equals(time.getMonthName())){
                reason.setText(time.getMonthName());
            }else{
                reason.setText("");
            }
            // When amount is "null" or "0.00" the amount column shows the credit instead, e.g.
            // amount "0.00" and credit "500.00" shows "500.00" in both columns; a credit of "null"
            // is not shown.
            if (!"null".equals(time.getAmount()) && !"0.00".equals(time.getAmount())){
                fee.setText(time.getAmount());
            }else{
                fee.setText("null".equals(time.getCredit()) ? null : time.getCredit());
            }
            if (!"null".equals(time.getDiscount()) && !"0.00".equals(time.getDiscount())){
                actualFee.setText(time.getDiscount());
            }
            // A credit of "null" or "0.00" leaves the credit column blank.
            if (!"null".equals(time.getCredit()) && !"0.00".equals(time.getCredit())){
                appliedFee.setText(time.getCredit());
            }else{
                appliedFee.setText(null);
            }
        }
        return convertView;
    }
}
