/*
 * Renders ModelClaimbill rows into a table layout, one row per fee line. Each call inflates a
 * fresh row and copies the model's strings into seven TextViews. Text equal to "null", and for
 * money columns "0.00", is treated as empty. Where amount is empty, the amount column shows the
 * credit instead.
 */
package com.example.adminschool.billing.receipt_bill.claimbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

public class TableHelper extends ArrayAdapter<ModelClaimbill> {

    private ArrayList<ModelClaimbill> modelClaimbill;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    /**
     * The id given here is used as the whole row layout, not a single text view. That layout must
     * contain the seven view ids used in getView.
     */
    public TableHelper(Context context, int textViewResourceId, ArrayList<ModelClaimbill> objects) {
        super(context, textViewResourceId, objects);
        this.modelClaimbill = objects;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call. This costs more, but no
        // text carries over from another row.
        convertView = mInflater.inflate(mViewResourceId, null);

        ModelClaimbill row = modelClaimbill.get(position);

        // A null entry yields the inflated row with its layout defaults.
        if (row != null) {

            TextView id =  (TextView) convertView.findViewById(R.id.fee_id);
            TextView aliasName = (TextView) convertView.findViewById(R.id.alias_name);
            TextView feeHead = (TextView) convertView.findViewById(R.id.fee_head);
            TextView month = (TextView) convertView.findViewById(R.id.mahina);
            TextView amount = (TextView) convertView.findViewById(R.id.amount);
            TextView discount = (TextView) convertView.findViewById(R.id.discount);
            TextView credit = (TextView) convertView.findViewById(R.id.credit);

            // Only the id view is null-checked; the other six views must exist in the layout, or
            // setText throws.
            if (id != null) {
                id.setText(row.getFeeId());
            }
            // Alias and fee head keep the layout's default text when the value is "null" or empty.
            if (!"null".equals(row.getAliasName()) && !"".equals(row.getAliasName())){
                aliasName.setText(row.getAliasName());
            }
            if (!"null".equals(row.getFeeHead()) && !"".equals(row.getFeeHead())){
                feeHead.setText(row.getFeeHead());
            }
            // Unlike alias and fee head, month is cleared explicitly when its value is "null" or
            // empty.
            if (!"null".equals(row.getMonthName()) && !"".equals(row.getMonthName())){
                month.setText(row.getMonthName());
            }else{
                month.setText("");
            }
            // When amount is "null" or "0.00" the amount column shows the credit instead, e.g.
            // amount "0.00" and credit "500.00" shows "500.00" in both columns; a credit of "null"
            // is not shown.
            if (!"null".equals(row.getAmount()) && !"0.00".equals(row.getAmount())){
                amount.setText(row.getAmount());
            }else{
                amount.setText("null".equals(row.getCredit()) ? null : row.getCredit());
            }
            // A discount of "null" or "0.00" leaves the layout's default text. For example, "0.00"
            // shows nothing unless the layout has its own text.
            if (!"null".equals(row.getDiscount()) && !"0.00".equals(row.getDiscount())){
                discount.setText(row.getDiscount());
            }
            // A credit of "null" or "0.00" is cleared, so a zero credit shows blank rather than
            // "0.00".
            if (!"null".equals(row.getCredit()) && !"0.00".equals(row.getCredit())){
                credit.setText(row.getCredit());
            }else{
                credit.setText(null);
            }
        }
        return convertView;
    }
}
