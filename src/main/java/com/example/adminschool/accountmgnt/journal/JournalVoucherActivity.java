/*
 * Shows a journal voucher form in landscape, fills its header fields from element 0 of the shared
 * Site arrays, and shows a grid of account rows through a JournalListAdapter. addGrid resets the
 * grid to one blank row, and the add button calls it again only when the list has no rows. The
 * save button reads every grid row through getViewByPosition. It sums the debit and credit amounts
 * of each row that names an account. It then checks that the two totals are equal to the paisa and
 * are not both zero.
 */
package com.example.adminschool.accountmgnt.journal;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.adminschool.R;
import com.example.adminschool.Site;
import com.example.adminschool.accountmgnt.JournalListAdapter;
import com.example.adminschool.accountmgnt.ModelAcDescription;
import com.example.adminschool.converters.date.DateConverter;

import java.util.ArrayList;

import org.json.JSONObject;


public class JournalVoucherActivity extends AppCompatActivity {
    private DateConverter converter = new DateConverter();
    TextView fy, acadyear, billTypeId;
    EditText voucherNo, dateBs, refNo, refDate, narration;
    private Button btn;
    private ListView journal_listview;
    private JournalListAdapter adapter;
    /**
     * Static list that backs the grid adapter; each addGrid call replaces it with a new one-row
     * list, so a reference taken earlier still points at the old rows.
     */
    public static ArrayList<ModelAcDescription> acDescriptions;
    private JournalListAdapter helper;
    /**
     * Boxed totals that are set back to 0.0 at the start of every save click and stay null until
     * the first click.
     */
    Double debitSum, creditSum;
    private ImageButton btnAdd, btnSave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_voucher);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // init binding
        fy = findViewById(R.id.fy);
        acadyear = findViewById(R.id.acadyear);
        billTypeId = findViewById(R.id.billTypeId);
        voucherNo = findViewById(R.id.voucherNo);
        dateBs = findViewById(R.id.dateBs);
        refNo = findViewById(R.id.refNo);
        refDate = findViewById(R.id.refDate);
        narration = findViewById(R.id.narration);

        // setter
        fy.setText(Site.fiscalyear[0]);
        acadyear.setText(Site.acadYear[0]);
        billTypeId.setText(Site.billTypeId[0]);
        voucherNo.setText(Site.voucherNo[0]);
        dateBs.setText(Site.dateBs[0]);
        refNo.setText(Site.refNo[0]);
        refDate.setText(Site.refDate[0]);
        narration.setText(Site.narration[0]);

        journal_listview = (ListView) findViewById(R.id.journal_listview);
        // Must run after journal_listview is assigned, because addGrid sets the adapter on that
        // view.
        addGrid();

        ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After onCreate the grid holds one row, so the count is 1 and a click does
                // nothing; a row is added only when the list is empty.
                if(journal_listview.getCount() <= 0){
                    addGrid();
                }
            }
        });
        // initialize button object
        btnSave = (ImageButton) findViewById(R.id.btnSave);
        // click listener
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean isBalance = false;
                debitSum = 0.0;
                creditSum = 0.0;
                // Loops over every adapter position, not only the visible ones; for a row scrolled
                // off screen, getViewByPosition returns a view the adapter builds fresh, so the
                // values come from what the adapter binds.
                for (int i = 0; i < journal_listview.getCount(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    View view = getViewByPosition(i, journal_listview);
                    EditText acno = (EditText) view.findViewById(R.id.acno);
                    EditText alias_name = (EditText) view.findViewById(R.id.alias_name);
                    TextView ac_description = (TextView) view.findViewById(R.id.ac_description);
                    EditText ac_narration = (EditText) view.findViewById(R.id.ac_narration);
                    EditText debit = (EditText) view.findViewById(R.id.debit);
                    EditText credit = (EditText) view.findViewById(R.id.credit);
                    // A row is counted only if it names an account (by number or by description)
                    // and holds at least one amount. Text that is not a number, such as a lone
                    // decimal point, is reported and ends the handler.
                    if((acno.getText().toString().length() > 0 || ac_description.getText().toString().length() > 0) && (debit.getText().toString().length() > 0 || credit.getText().toString().length() > 0)) {
                        try {
                            // sum operator
                            if (debit.getText().toString().length() > 0) {
                                // Double.parseDouble trims surrounding spaces and accepts signs
                                // and decimals; for example, debits 300 and 200 against one credit
                                // of 500 give debitSum 500.0 and creditSum 500.0.
                                debitSum = debitSum + Double.parseDouble(debit.getText().toString());
                            }
                            if (credit.getText().toString().length() > 0) {
                                creditSum = creditSum + Double.parseDouble(credit.getText().toString());
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(), "Invalid amount", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Two zero totals are not treated as balanced. For example, debits of 500 and
                // credits of 500 are balanced, while 0 and 0 are not. Totals are compared in
                // paisa, so the rounding of decimal parts does not unbalance them.
                if((debitSum > 0.0 || creditSum > 0.0) && (Math.round(debitSum * 100) == Math.round(creditSum * 100))){
                    isBalance = true;
                }
                // Same paisa comparison without the non-zero test; for example, debits 0.1 and 0.2
                // sum to 0.30000000000000004, and times 100 this rounds to 30, the same as a
                // credit of 0.3.
                if(Math.round(debitSum * 100) == Math.round(creditSum * 100)){
                    if(isBalance){
                        // bill header insert statement, built but not yet used
                        String sq = "insert into bill(acad_year, bill_type_id, bill_date_bs, bill_date_ad, bill_no, status) values('"+acadyear.getText().toString()+"'";
                        sq = sq+", '"+acadyear.getText().toString()+"'";
                    }

                    for (int i = 0; i < journal_listview.getCount(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        View view = getViewByPosition(i, journal_listview);
                        EditText acno = (EditText) view.findViewById(R.id.acno);
                        EditText alias_name = (EditText) view.findViewById(R.id.alias_name);
                        TextView ac_description = (TextView) view.findViewById(R.id.ac_description);
                        EditText ac_narration = (EditText) view.findViewById(R.id.ac_narration);
                        EditText debit = (EditText) view.findViewById(R.id.debit);
                        EditText credit = (EditText) view.findViewById(R.id.credit);
                        if((acno.getText().toString().length() > 0 || ac_description.getText().toString().length() > 0) && (debit.getText().toString().length() > 0 || credit.getText().toString().length() > 0)) {
                            // sum operator
                            if (debit.getText().toString().length() > 0) {
                                debitSum = debitSum + Double.parseDouble(debit.getText().toString());
                            }
                            if (credit.getText().toString().length() > 0) {
                                creditSum = creditSum + Double.parseDouble(credit.getText().toString());
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Replaces the list with one empty ModelAcDescription and a fresh adapter built on the
     * application context, which drops any rows and typed values shown before.
     */
    private void addGrid() {
        // setter data to adapter
        acDescriptions = new ArrayList<ModelAcDescription>();
        acDescriptions.add(new ModelAcDescription("", "",
                "", "", ""));
        adapter = new JournalListAdapter(getApplicationContext(), acDescriptions);
        journal_listview.setAdapter(adapter);
    }

    /**
     * Returns the view for an adapter position. For example, with first visible position 3 and 5
     * children, the last visible position is 7; position 5 maps to child index 2, while position 9
     * is built by the adapter's getView with no view to reuse, so it is not attached to the list.
     */
    public View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
