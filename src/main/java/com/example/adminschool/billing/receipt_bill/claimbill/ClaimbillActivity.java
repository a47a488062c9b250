/*
 * Runs one student's claim-bill screen. It loads the student's latest claim bill and its fee lines
 * from PHP endpoints over Volley. The user can add, edit or delete fee lines in the list, and text
 * watchers keep the old-dues, total, discount, net-payable, balance and return fields in step. On
 * Receive it records a cash receipt and prints it as HTML. Every server step is an asynchronous
 * POST whose success listener starts the next step, so the order comes from these chained
 * callbacks and not from call order inside a method; the values passed between steps live in
 * instance fields and in public static fields, and the statics outlive any one instance of the
 * screen. The receive chain runs getLastBillId, getBillNo, getClassId, getBillId,
 * consultaSqlDelete, getAliasName, firstBillEntry, getAliasNameSql, getAdmDetails, secondBillEntry
 * and consultaSqlUpdate, then hands over to the print chain that ends in HtmlViewerActivity.
 */
package com.example.adminschool.billing.receipt_bill.claimbill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.Mylib;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;
import com.example.adminschool.converters.date.DateConverter;
import com.example.adminschool.converters.numbertowords.Currency;
import com.example.adminschool.feeratechoice.Feeratechoice;
import com.example.adminschool.monthselector.Monthlist;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;
import com.example.adminschool.popup_message_dialog.listener.OnDialogButtonClickListener;
import com.example.adminschool.viewer.HtmlViewerActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads intent extras std_name, class_id, class_name, rollNo, adm_id, acad_year, sec and address
 * for its header. The optional extras activityProcess, bill_date_bs, bill_amount and bill_id
 * switch it between the plain claim-bill, show-only and receipt modes.
 */
public class ClaimbillActivity extends AppCompatActivity {

    /**
     * Checked with String.matches, so the whole received date must be exactly four digits, a
     * slash, two digits, a slash and two digits. A month or day written as a single digit fails,
     * and getBillId then shows an alert instead of creating the bill.
     */
    public static final String DATE_PATTERN = "\\d{4}/\\d{2}/\\d{2}";

    /**
     * Scratch references to the amount and discount TextViews of one rendered list row, reused by
     * the total loops in getFeeDetail and the delete action and by the edit action.
     */
    TextView dis, crdt;
    LinearLayout containerFh;
    public ListView lv;
    public StringRequest stringRequest;
    /**
     * Rows behind the list adapter. loadBillData replaces it with a new list before each load, and
     * getFeeDetail appends to it when it is not replacing a row.
     */
    private ArrayList<ModelClaimbill> modelClaimBill;
    SharedPreferences pref;

    EditText editAmount, editDiscount, editCredit, txtBalance, txtOldDues, txtTotal, txtDiscount,
            txtNetPayable, txtPaidAmount, txtReceivedAmount, txtReturnAmount, txtRemarks ;

    Spinner spnr;
    Button btnUpdate, btmAdd, btnSearchMonth, btnCancel, btnReceive;
    /**
     * Adapter of lv, reassigned whenever the list is rebuilt; the delete, edit and update-line
     * paths read it back through lv.getAdapter() instead of trusting this field.
     */
    private TableHelper helper;
    /**
     * Spinner index of the fee head matched by the edit action; as an Integer it stays null until
     * some item matches.
     */
    private Integer spinnerPosition;
    /**
     * Running totals summed from the rendered list rows. btnUpdate and every re-sum reset them to
     * zero first, and getAcNo sends sumCredit as the student's debit.
     */
    private Double sumCredit;
    private Double discnt;

    /**
     * Row index from the last long press. As an int field it starts at 0, and it is read by the
     * edit, delete and update-line paths.
     */
    private int selectedPosition;

    /**
     * Second copy of the long-pressed index; getFeeDetail checks it together with selectedPosition
     * to choose between replacing a row and appending one.
     */
    private int initialSelectedPosition;
    Double feeRate;
    public String feeId;
    /**
     * Total minus discount, built step by step in loadBillData before it is shown in
     * txtNetPayable.
     */
    double net_payable;
    private TextView txtMahinaId, txtAcadYear, txtMonthId, txtMonthName;
private TextView txtSec, txtAddress;

    public String aliasName;
    LinearLayout linearLayout;

    PopupDialog popupDialog;
    private TextView txtStudentName, editClass, editBillNo, editBillId, editEntryDate, editAdmId, editRollNo;
   private EditText txtReceivedDate;
   /**
    * Bill dates as text. bill_date_bs and bill_date_ad are set by loadBillData and passed to
    * loadBackDues; entryDateBs and entryDateAd are set by getBillId from the received date and
    * sent with every entry of the receive chain.
    */
   public String bill_date_ad, bill_date_bs, entryDateAd, entryDateBs;
    private TextView txtAcadYearClaimBill, txtClassIdClaimBill;
    /**
     * Static hand-off values for the receive and print chains. btnReceive seeds adm_id, acad_year,
     * class_name and month_id; later steps fill claim_bill_id, new_bill_no, class_id and bill_id
     * before the next request reads them.
     */
    public static String claim_bill_id, class_id, acad_year, adm_id, current_date_ad;
    public static String current_date_bs, class_name, bill_id, new_bill_no, std_name;
    /**
     * Filled by secondBillEntry through Currency.convertToIndianCurrency and printed on the
     * receipt's In Word row.
     */
    public static String month_id, amountInWord;
    private static String bltypeid;

    /**
     * Set from loadLastBill's bill_id with Integer.valueOf, so that response field must be numeric
     * text.
     */
    private Integer billId;
    private View v;
    /**
     * Bill number from loadLastBill; the value "0" there marks that the student has no claim bill
     * yet.
     */
    private String billNo;
    /**
     * Each endpoint is built once, when the class loads, by appending a path to
     * Server.project_server[0].
     */
    private static final String apiLastBillNo = Server.project_server[0] + "api/Billing/getLastBillNo.php";
    private static final String apiBillDetail = Server.project_server[0] + "api/Billing/getBillDetail.php";
    private static final String apiFeeHead = Server.project_server[0] + "api/FeeHead/feeHeadList.php";
    private static final String apiNewBillNo = Server.project_server[0] + "api/Billing/getNewBillNo.php";
    private static final String apiDeleteBillDetails = Server.project_server[0] + "api/Billing/deleteBillDetails.php";
    private static final String apiBillDetailEntry = Server.project_server[0] + "api/Billing/create.php";
    private static final String apiBillDetailTableEntry = Server.project_server[0] + "api/Billing/createbilldetail.php";
    private static final String apiGetOldBalance = Server.project_server[0] + "api/Billing/getOldBalance.php";
    private static final String apiGetData = Server.project_server[0] + "includes/getData.php";


    /**
     * Each use calls setCurrentDate before reading getNepaliYear, getNepaliMonth and
     * getNepaliDate.
     */
    private DateConverter converter = new DateConverter();
    private Mylib mylib = new Mylib();
    com.example.adminschool.converters.date.nepali.DateConverter dc = new com.example.adminschool.converters.date.nepali.DateConverter();

    /**
     * Marker passed through getAliasName to makeEntryToTmpentry; only the entry carrying it
     * dismisses the progress dialog and refreshes the screen when it succeeds.
     */
    public static final String LAST_PROCESS = "LAST PROCESS";

    private static final String apiGetClassId = Server.project_server[0] + "api/Class/getClassId.php";
    private static final String apiCreateBill = Server.project_server[0] + "api/Billing/createbill.php";
    private static final String apiUpdateTotal = Server.project_server[0] + "api/Billing/updateBill.php";


    /**
     * Values carried between receive-chain callbacks. acdesc keeps the student's full name after
     * getAdmDetails overwrites ac_desc with the cash account's name. month_name and billing_month
     * are filled by getMonthName and getBillingMonth.
     */
    String billing_month,  month_name, acdesc, ac_desc, ac_no, alias_name;

    private static final String apiConsultaSqlDeleteOrUpdate = Server.project_server[0] + "includes/consultaSqlDeleteOrUpdate.php";
    private static final String apiCountRecord = Server.project_server[0] + "includes/countRecord.php";

    /**
     * Print-chain state. fname holds a joint-account holder's name behind an HTML line break,
     * receiptPrintSide holds the layout setting, and the rest are copies of the screen's student
     * fields taken in getReceiptPrintSide.
     */
    public static String fname = "", sec = "", receiptPrintSide = "", roll_no = "", jr_bill_id = "", address = "";
    /**
     * HTML built by the print chain: reportHeader by getReceiptHeader, tbl and printTable by
     * getBillDetails, and print_vertical read by printVertical.
     */
    public static  String reportHeader="",printTable="", tbl="", print_vertical = "";

    private static final String apiGetFeeTypeId = Server.project_server[0] + "api/FeeHead/getFeeTypeIdUsingFeeHead.php.php";

    /**
     * Spinner items: a leading empty string, then each fee_head from the fee-head list in server
     * order.
     */
    private ArrayList<String> fh = new ArrayList<>();
    /**
     * Always prints two decimals, e.g. 2400 becomes "2400.00". calcTotals uses it, while most
     * other amounts on this screen are cut at the decimal point and given ".00".
     */
    public DecimalFormat f = new DecimalFormat("0.00");
    Currency currency;

    /**
     * Binds the views, fills the header from the intent extras and picks the mode from
     * activityProcess. It then queues the fee-head and last-bill loads before wiring the
     * listeners. Volley delivers the replies after onCreate returns, so their listeners find
     * editAmount, editCredit and the buttons already bound even though those are looked up further
     * down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claimbill);

        // Login preferences; gAcadYear from here becomes the academic year of a new bill.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
        txtStudentName = findViewById(R.id.txtStudentName);
        editClass = findViewById(R.id.editClass);
        editRollNo = findViewById(R.id.editRollNo);
        editBillNo = findViewById(R.id.editBillNo);
        editBillId = findViewById(R.id.editBillId);
        editEntryDate = findViewById(R.id.editEntryDate);
        editAdmId = findViewById(R.id.editAdmId);
        txtAcadYear = findViewById(R.id.txtAcadYear);
        txtAcadYearClaimBill = findViewById(R.id.txtAcadYearClaimBill);
        txtClassIdClaimBill = findViewById(R.id.txtClassIdClaimBill);
        txtMahinaId = findViewById(R.id.txtMahinaId);
        txtMonthId = findViewById(R.id.txtMonthId);
        txtMonthName = findViewById(R.id.txtMonthName);

        txtSec = findViewById(R.id.txtSec);
        txtAddress = findViewById(R.id.txtAddress);
        txtOldDues = findViewById(R.id.txtOldDues);
        txtTotal = findViewById(R.id.txtTotal);
        txtDiscount = findViewById(R.id.txtDiscount);
        txtNetPayable = findViewById(R.id.txtNetPayable);
        txtPaidAmount = findViewById(R.id.txtPaidAmount);
        txtBalance = findViewById(R.id.txtBalance);
        txtReceivedAmount = findViewById(R.id.txtReceivedAmount);
        txtReturnAmount = findViewById(R.id.txtReturnAmount);
        txtReceivedDate = findViewById(R.id.txtReceivedDate);
        txtRemarks = findViewById(R.id.txtRemarks);

        txtMonthId = (TextView) findViewById(R.id.txtMonthId);
        txtMonthName = (TextView) findViewById(R.id.txtMonthName);

        lv = (ListView) findViewById(R.id.lst_claim_bill);

        final Intent intent = getIntent();
        // get the data from intent
        txtStudentName.setText(intent.getStringExtra("std_name"));
        txtClassIdClaimBill.setText(intent.getStringExtra("class_id"));
        editClass.setText(intent.getStringExtra("class_name"));
        editRollNo.setText(intent.getStringExtra("rollNo"));
        editAdmId.setText(intent.getStringExtra("adm_id"));

        txtAcadYear.setText(intent.getStringExtra("acad_year"));
        txtSec.setText(intent.getStringExtra("sec"));
        txtAddress.setText(intent.getStringExtra("address"));

        // Shows today's BS date as yyyy/MM/dd. Each part gets a leading "0" and keeps only its
        // last digits: month 3 becomes "03" and stays "03", month 12 becomes "012" and is cut to
        // "12", and a four-digit year keeps all four. Any exception is printed and the field keeps
        // its layout text.
        try {
            converter.setCurrentDate();
            String bsMonth="0"+converter.getNepaliMonth();
            String bsDay="0"+converter.getNepaliDate();
            String bsYear="0"+converter.getNepaliYear();
            bsMonth = bsMonth.substring(bsMonth.length() - 2);
            bsDay = bsDay.substring(bsDay.length() - 2);
            bsYear = bsYear.substring(bsYear.length() - 4);
            String entryDateBs = bsYear+"/"+bsMonth+"/"+bsDay;
            txtReceivedDate.setText(entryDateBs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        final Bundle bundle = intent.getExtras();
        // Mode switch. SHOW_CLAIM_BILL hides linearLayout. RECEIPT_BILL replaces today's date with
        // the first ten characters of the bill_date_bs extra, dashes turned into slashes, so in
        // that mode the extra must be at least ten characters long. Any other value leaves the
        // screen as built.
        if (bundle != null && bundle.containsKey("activityProcess")) {
            bundle.getBoolean("activityProcess", true);
            String value = intent.getStringExtra("activityProcess");
            if (value.equals(Site.SHOW_CLAIM_BILL[0])) {
                linearLayout.setVisibility(View.GONE);
            }
            else if (value.equals(Site.RECEIPT_BILL[0])) {
                String entryDate = intent.getStringExtra("bill_date_bs").substring(0, 10).replace("-", "/");
                txtReceivedDate.setText(entryDate);
            }

        }

        // Totals start at zero before any list row is summed.
        sumCredit = 0.0;
        discnt = 0.0;

        // The spinner is bound before loadFeeHead is queued, so the fee-head reply can set its
        // adapter.
        spnr = (Spinner) findViewById(R.id.spnrFeeHead);
        loadFeeHead();

        // Loads the student's last claim bill; its listener fills the bill header and then calls
        // loadBillData, which fills the list and the totals.
        loadLastBill(intent.getStringExtra("adm_id"));

        editAmount = (EditText) findViewById(R.id.editAmount);
        editDiscount = (EditText) findViewById(R.id.editDiscount);
        editCredit = (EditText) findViewById(R.id.editCredit);

        // Choosing a fee head looks it up as an adm row whose first_name equals the spinner text,
        // then passes that row's id and fee_type_id to getFeeRate. Setting the adapter and calling
        // setSelection can also fire this listener, so the blank first entry and selections made
        // by the edit action go through the same lookup.
        spnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {

                String feeHead = parent.getItemAtPosition(pos).toString();

                // Only the newest matching row is used; several rows with the same name resolve to
                // the one with the highest id.
                String queryString = "select * from adm where first_name='"+feeHead+"' order by id desc limit 1";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getBoolean("success")) {
                                        JSONArray jsonArray = obj.getJSONArray("data");
                                        // With no matching row, editAmount and editCredit keep
                                        // their text, unlike getFeeRate's own no-rate case, which
                                        // clears them.
                                        if ((jsonArray != null) && (jsonArray.length() > 0)){
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                String feeHeadId = jsonObject.getString("id");
                                                String fee_type_id = jsonObject.getString("fee_type_id");
                                                getFeeRate(txtAcadYear.getText().toString(), txtClassIdClaimBill.getText().toString(), feeHeadId, fee_type_id);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("queryString", queryString);
                        return params;
                    }
                };
                MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Any change to the discount recomputes net payable, balance and return through
        // calcTotals; every setText on txtDiscount elsewhere fires this as well.
        txtDiscount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calcTotals();

            }
        });

        // btnReceive is enabled only while the received amount parses above zero; empty text
        // disables it. The totals are then recomputed so the return amount reflects the cash
        // received.
        txtReceivedAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                double paidAmt;

                if (txtReceivedAmount.getText().toString().equals("")) {
                    btnReceive.setEnabled(false);
                } else {
                    paidAmt = Double.parseDouble(txtReceivedAmount.getText().toString());
                    if (paidAmt > 0) {
                        btnReceive.setEnabled(true);
                    } else {
                        btnReceive.setEnabled(false);
                    }
                }

                calcTotals();

            }
        });

        // A change to the paid amount recomputes only the return amount, through changePaidAmount;
        // balance and net payable are left alone.
        txtPaidAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                changePaidAmount();
            }
        });

        // calcTotals writes txtNetPayable before it computes its own return figure, so this
        // watcher runs changePaidAmount first and calcTotals then overwrites txtReturnAmount.
        txtNetPayable.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                changePaidAmount();
            }
        });

        // Records the long-pressed row for the context menu that loadBillData registers on lv.
        // Returning false leaves the long press unconsumed, so the menu still opens.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                selectedPosition = pos;

                initialSelectedPosition = pos;

                return false;
            }
        });

        btnUpdate=(Button) findViewById(R.id.btnUpdate);
        btmAdd=(Button) findViewById(R.id.btmAdd);
        btnSearchMonth=(Button) findViewById(R.id.btnSearchMonth);
        btnCancel=(Button) findViewById(R.id.btnCancel);
        btnReceive=(Button) findViewById(R.id.btnReceive);

        // The button's label picks the action. "Add" opens the Feeratechoice popup for the
        // student's year, class and admission id. Any other label, which the edit action sets to
        // "Update", sends the edited line through getFeeDetail.
        btmAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Compared against the visible label, so any change to the button text set in
                // getFeeDetail or the edit action changes which branch runs.
                if (btmAdd.getText().toString().equals("Add")) {
                    Feeratechoice feeRatePopup = new Feeratechoice();
                    feeRatePopup.showPopupWindow(view, txtAcadYear.getText().toString(), txtClassIdClaimBill.getText().toString(), editAdmId.getText().toString());
                } else {
                    String  amount = editAmount.getText().toString();
                    String  discount = editDiscount.getText().toString();
                    String  credit = editCredit.getText().toString();
                    String feeHead = spnr.getSelectedItem().toString();
                    if (feeHead == "") {
                        Toast.makeText(ClaimbillActivity.this, "Fee Head Not Selected !", Toast.LENGTH_SHORT).show();
                    } else {
                        getFeeDetail(feeHead, amount, discount, credit);

                    }
                }
            }

        });

        // Opens the Monthlist popup with the student's year, class and admission id.
        btnSearchMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                    Monthlist monthPopup = new Monthlist();
                    monthPopup.showPopupWindow(view, txtAcadYear.getText().toString(), txtClassIdClaimBill.getText().toString(), editAdmId.getText().toString());
            }

        });

        // Both labels open the Feeratechoice popup. Under "Save", a progress dialog is shown and
        // then dismissed as soon as showPopupWindow returns. The running totals are reset before
        // either branch.
        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                sumCredit = 0.0;
                discnt = 0.0;
                if (btnUpdate.getText().toString().equals("Save")) {
                    popupDialog = PopupDialog.getInstance(ClaimbillActivity.this);
                    PopupDialog.getInstance(ClaimbillActivity.this)
                            .setStyle(Styles.PROGRESS)
                            .setProgressDialogTint(0)
                            .setCancelable(false)
                            .showDialog();
                    Feeratechoice feeRatePopup = new Feeratechoice();
                    feeRatePopup.showPopupWindow(view, txtAcadYear.getText().toString(), txtClassIdClaimBill.getText().toString(), editAdmId.getText().toString());
                    popupDialog.dismissDialog();
                } else {
                    Feeratechoice feeRatePopup = new Feeratechoice();
                    feeRatePopup.showPopupWindow(view, txtAcadYear.getText().toString(), txtClassIdClaimBill.getText().toString(), editAdmId.getText().toString());
                }
            }

        });



        // Closes the screen without any server call.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                finish();
            }

        });



        // Copies the header fields into the statics that the receive chain reads, then starts the
        // chain with getLastBillId.
        btnReceive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                popupDialog = PopupDialog.getInstance(ClaimbillActivity.this);
                PopupDialog.getInstance(ClaimbillActivity.this)
                        .setStyle(Styles.PROGRESS)
                        .setProgressDialogTint(0)
                        .setCancelable(false)
                        .showDialog();

                ClaimbillActivity.adm_id = editAdmId.getText().toString();
                ClaimbillActivity.acad_year = txtAcadYearClaimBill.getText().toString();
                ClaimbillActivity.class_name = editClass.getText().toString();
                ClaimbillActivity.month_id = txtMahinaId.getText().toString();

                // The chain is asynchronous, so the dismissDialog below runs as soon as the first
                // request is queued; consultaSqlUpdate calls dismissDialog again when the chain
                // succeeds.
                getLastBillId();

                popupDialog.dismissDialog();
            }

        });

        addKeyListener();
    }

    /**
     * Posts a new bill header to apiCreateBill with bill type "01", the activity's current entry
     * dates and the given bill number. The success flag is read but nothing follows from it, and a
     * network failure only shows a toast. newBillNoListener calls it.
     */
    private void saveBillingData(String bill_no) {
        editBillNo = findViewById(R.id.editBillNo);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiCreateBill,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            obj.getBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("acad_year", (txtAcadYear.getText().toString()));
                params.put("month_id", null);
                params.put("class_id", txtClassIdClaimBill.getText().toString());
                params.put("adm_id", editAdmId.getText().toString());
                // This header uses bill type "01", while the receipt header built in getBillId
                // uses "2".
                params.put("bill_type_id", "01");
                params.put("bill_date_bs", entryDateBs);
                params.put("bill_date_ad", entryDateAd);
                params.put("status", "1");
                params.put("bill_no", bill_no);

                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the newest fee_rate row for the year, class and fee head, and writes the amount into
     * both editAmount and editCredit. When fee_type_id is "1" the rate is multiplied by the number
     * of months listed in txtMonthName: rate 500 with "A, B, C" splits on ", " into 3 months and
     * gives 1500.0. Any other fee type uses the rate once.
     */
    private void getFeeRate(String acadYear, String classId, String feeHeadId, String fee_type_id) {
        String queryString = "select * from fee_rate where acad_year='"+acadYear+"' and class_id='"+classId+"' and fee_id='"+feeHeadId+"' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    Integer monthCount;
                                    // An empty month name counts as one month, so a monthly fee
                                    // with no month chosen is charged once.
                                    if (txtMonthName.getText().toString().equals("")) monthCount = 1;
                                    else monthCount = txtMonthName.getText().toString().split(", ").length;
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    Double rateAmt, creditAmt;
                                    if (fee_type_id.equals("1")) {
                                        rateAmt = Double.parseDouble(jsonObject.getString("rate")) * monthCount;
                                        creditAmt = Double.parseDouble(jsonObject.getString("rate")) * monthCount;
                                    } else {
                                        rateAmt = Double.parseDouble(jsonObject.getString("rate"));
                                        creditAmt = Double.parseDouble(jsonObject.getString("rate"));
                                    }
                                    editAmount.setText(rateAmt.toString());
                                    editCredit.setText(creditAmt.toString());

                                } else {
                                    editAmount.setText(null);
                                    editCredit.setText(null);
                                }
                            } else {
                                editAmount.setText(null);
                                editCredit.setText(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Resolves the fee head to its adm row and builds a ModelClaimbill from the row's id, alias
     * and name plus the current amount, discount and credit fields, then places it in the list. It
     * re-sums every rendered row into txtTotal and txtDiscount, recomputes the totals and resets
     * the add form. The text arguments are not used after the query is built; the fields are read
     * again when the reply arrives.
     */
    private void getFeeDetail(String feeHeadName, String amountText, String discountText, String creditText) {

        String queryString = "select * from adm where first_name='"+feeHeadName+"' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String feeHeadId = jsonObject.getString("id");
                                    String feeHead = jsonObject.getString("first_name");
                                    String aliasName = jsonObject.getString("alias_name");
                                    // Read at reply time, so edits made while the request was in
                                    // flight are included.
                                    String monthName = txtMonthName.getText().toString();
                                    String amount = editAmount.getText().toString();
                                    String discount = editDiscount.getText().toString();
                                    String credit = editCredit.getText().toString();


                                    lv = findViewById(R.id.lst_claim_bill);
                                    helper = (TableHelper) lv.getAdapter();
                                    // Replaces the row at selectedPosition whenever that index is
                                    // 0 or more, or initialSelectedPosition is above 0. Both are
                                    // int fields that start at 0 and change only on long presses.
                                    if (selectedPosition >= 0 || initialSelectedPosition > 0) {
                                        helper.remove(helper.getItem(selectedPosition));
                                        helper.insert(new ModelClaimbill(feeHeadId, aliasName, feeHead, monthName, amount, discount, credit), selectedPosition);
                                        helper.notifyDataSetChanged();
                                    } else {
                                        // The append branch stores an empty month name, unlike the
                                        // replace branch, which takes txtMonthName.
                                        modelClaimBill.add(new ModelClaimbill(feeHeadId, aliasName, feeHead, "", amount, discount, credit));
                                        helper = new TableHelper(getApplicationContext(), R.layout.claimbill_adapter_table, modelClaimBill);
                                    }
                                    lv.setAdapter(helper);

                                    sumCredit = 0.0;
                                    discnt = 0.0;

                                    // Totals come from each row's rendered view rather than from
                                    // the model. R.id.amount is summed into sumCredit, and
                                    // R.id.discount into discnt when it is not empty: amounts 1000
                                    // and 500 with discounts "" and 50 give 1500.0 and 50.0. Every
                                    // amount text must parse as a number.
                                    for (int i = 0; i < lv.getCount(); i++) {
                                        v = lv.getAdapter().getView(i, null, null);
                                        crdt = v.findViewById(R.id.amount);
                                        dis = v.findViewById(R.id.discount);

                                        sumCredit = sumCredit + Double.parseDouble(crdt.getText().toString());
                                        if (dis.getText().length() > 0) {
                                            discnt = discnt + Double.parseDouble(dis.getText().toString());
                                        }
                                    }

                                    // txtTotal is set before txtDiscount, so the discount
                                    // watcher's calcTotals already sees the new total; the
                                    // explicit call below repeats it with both new sums in place.
                                    txtTotal.setText(sumCredit.toString());
                                    txtDiscount.setText(discnt.toString());

                                    calcTotals();
                                    editAmount.setText("");

                                    // Returns the form to add mode. Save is offered only while the
                                    // list has rows; otherwise btnUpdate is disabled.
                                    btmAdd.setText("Add");
                                    if (lv.getCount() > 0) {
                                        btnUpdate.setText("Save");
                                    } else  {
                                        btnUpdate.setEnabled(false);
                                    }
                                    // Hiding containerFh closes the add form that the edit action
                                    // opened.
                                    containerFh = findViewById(R.id.containerFh);
                                    containerFh.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up the mahina row with the given id and stores its name in month_name. The edit action
     * calls it with txtMahinaId, and no view is updated from the reply.
     */
    private void getMonthName(String monthsId) {
        String queryString = "select mahina from mahina where id='"+monthsId+"' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    month_name = jsonObject.getString("mahina");

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads a bill's billing_month into billing_month and disables btnUpdate when the bill is
     * found; the next calcTotals enables the button again.
     */
    private void getBillingMonth(String billIDs) {
        String queryString = "select billing_month from bill where id='"+billIDs+"' order by id desc limit 1";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    billing_month = jsonObject.getString("billing_month");
                                    btnUpdate.setEnabled(false);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Resolves an account name to its adm id, then posts up to two entries through getAliasName.
     * One is for that account with the given debit, when disNarration is not empty. The other is
     * for the student, with sumCredit as debit, when narration is not empty.
     */
    private void getAcNo(String acDesc, String debit, String disNarration, String narration) {

        String queryString = "select id from adm where first_name='"+acDesc+"' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    ac_no = jsonObject.getString("id");

                                    if (!disNarration.equals("")) {
                                        getAliasName(ac_no, acDesc, debit, disNarration,"");
                                    }
                                    if (!narration.equals("")) {
                                        // The student's entry carries LAST_PROCESS, so its success
                                        // dismisses the dialog and refreshes the screen.
                                        getAliasName(editAdmId.getText().toString(), txtStudentName.getText().toString(), sumCredit.toString(), narration, LAST_PROCESS);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the account's alias_name and passes it with the given values to makeEntryToTmpentry,
     * with credit fixed at "0", amount and discount empty, and the class taken from
     * txtClassIdClaimBill.
     */
    private void getAliasName(String acNo, String acDesc, String debit, String narration, final String lastProcess) {

        String queryString = "select alias_name from adm where id='"+acNo+"' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    alias_name = jsonObject.getString("alias_name");

                                    makeEntryToTmpentry(acNo, txtClassIdClaimBill.getText().toString(), acDesc, alias_name, debit, "0", narration, entryDateBs, entryDateAd, lastProcess,"","");

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts one bill_detail line to apiBillDetailTableEntry. Only an entry marked LAST_PROCESS
     * finishes the flow on success, by dismissing popupDialog and refreshing the activity; a false
     * success flag shows a network toast and an unreadable reply a server-data toast.
     */
    private void makeEntryToTmpentry(String acc_id, String class_id, String ac_desc, String alias_name, String debit, String credit, String narration, String entryDateBs, String entryDateAd, String lastproc, String amount, String discount) {

        final String acceptAcc_id= acc_id;
        final String acceptClass_id= class_id;
        final String acceptAc_desc= ac_desc;
        final String acceptAlias_name= alias_name;
        final String acceptDebit= debit;
        final String acceptCredit= credit;
        final String acceptNarration= narration;
        final String acceptDateBs= entryDateBs;
        final String acceptDateAd= entryDateAd;
        final String acceptLastProcess= lastproc;
        final String acceptAmount= amount;
        final String acceptDiscount= discount;

        // Bill id, year, month id and admission id are read from the screen when the request is
        // built, not in getParams, so later screen changes do not alter this request.
        String billId = ((TextView) findViewById(R.id.editBillId)).getText().toString();
        String acadYear = ((TextView) findViewById(R.id.txtAcadYearClaimBill)).getText().toString();
        String monthId = ((TextView) findViewById(R.id.txtMahinaId)).getText().toString();
        String admId = ((TextView) findViewById(R.id.editAdmId)).getText().toString();


        stringRequest = new StringRequest(Request.Method.POST, apiBillDetailTableEntry,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (acceptLastProcess.equals(LAST_PROCESS)) {
                                    popupDialog.dismissDialog();
                                    Site.refreshActivity(ClaimbillActivity.this);
                                }
                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Network  Failed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("bill_id", billId);
                map.put("acad_year", acadYear);
                map.put("month_id", monthId);
                map.put("class_id", acceptClass_id);
                map.put("adm_id", admId);
                map.put("ac_no", acceptAcc_id);
                map.put("ac_desc", acceptAc_desc);
                map.put("alias_name", acceptAlias_name);
                map.put("debit", acceptDebit);
                map.put("credit", acceptCredit);
                map.put("narration", acceptNarration);
                map.put("bill_date_bs", acceptDateBs);
                map.put("bill_date_ad", acceptDateAd);
                map.put("amount", acceptAmount);
                map.put("discount", acceptDiscount);
                map.put("status", "1");


                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Asks apiNewBillNo for the next number of bill type "1" in the academic year stored as
     * gAcadYear; newBillNoListener shows the number and saves a bill header with it.
     */
    private void getNewBillNo() {
       stringRequest = new StringRequest(Request.Method.POST, apiNewBillNo,
                newBillNoListener, newBillNoErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("acad_year", pref.getString("gAcadYear", null));
                map.put("bill_type_id", "1");

                return map;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }


    Response.Listener<String> newBillNoListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getBoolean("success")) {
                    // billNo and editBillNo are set before saveBillingData, so the screen shows
                    // the new number even if the header save fails.
                    billNo=obj.getString("new_bill_no");
                    editBillNo.setText(billNo);
                    saveBillingData(obj.getString("new_bill_no"));


                } else {
                    Toast.makeText(ClaimbillActivity.this, "Network  Failed!", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    };

    Response.ErrorListener newBillNoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Queues the fee-head list request; feeHeadListener fills the spinner and feeHeadErrorListener
     * reports a failed connection.
     */
    private void loadFeeHead() {
        stringRequest = new StringRequest(Request.Method.POST, apiFeeHead,
                feeHeadListener, feeHeadErrorListener);

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    Response.Listener<String> feeHeadListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getBoolean("success")) {
                    JSONArray jsonArray = obj.getJSONArray("feeheadlist");
                    // The blank entry comes first so the spinner starts with no head chosen. fh is
                    // appended to and never cleared, so each successful reply adds to whatever it
                    // already holds.
                    fh.add("");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String val = jsonObject.getString("fee_head");
                        fh.add(val);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ClaimbillActivity.this,
                            android.R.layout.simple_spinner_item, fh);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnr.setAdapter(adapter);
                } else {
                    Toast.makeText(ClaimbillActivity.this, "Network  Failed!", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    };

    Response.ErrorListener feeHeadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Computes the return amount from the paid field alone. When paid exceeds net payable, the
     * difference is shown cut at the decimal point: paid 2500 against net 2400.75 leaves 99.25,
     * shown as "99.00". Otherwise it shows "0.00". Both fields must hold numeric text whenever a
     * watcher calls this.
     */
    private void changePaidAmount() {
        double paidAmt;
        double netAmt;

        netAmt = Double.parseDouble(txtNetPayable.getText().toString());
        paidAmt = Double.parseDouble(txtPaidAmount.getText().toString());
        if (paidAmt > netAmt){
            double balAmt = paidAmt - netAmt;
            txtReturnAmount.setText(String.valueOf(balAmt).split("\\.")[0]+".00");
        } else {
            txtReturnAmount.setText("0.00");
        }
    }

    /**
     * Recomputes net payable as old dues + total − discount, balance as net − paid, and return as
     * whatever the received amount exceeds the balance by. For example, old 500, total 2000 and
     * discount 100 give net 2400.00; paid 400 gives balance 2000.00; received 2500 leaves −500,
     * shown as return 500.00. txtOldDues and txtTotal must parse as numbers, while empty discount,
     * paid and received count as zero.
     */
    private void calcTotals() {
        double balAmt;
        double netAmt, oldAmt = Double.parseDouble(txtOldDues.getText().toString());
        double sumCred = Double.parseDouble(txtTotal.getText().toString());

        // A lone "." in the discount is replaced by "0.00". That setText fires the discount
        // watcher, which runs calcTotals again with a value it can parse, while this outer pass
        // skips writing txtNetPayable.
        if (!txtDiscount.getText().toString().equals(".")) {
            netAmt = oldAmt + sumCred;
            if (!txtDiscount.getText().toString().equals("")) netAmt = netAmt - Double.parseDouble(txtDiscount.getText().toString());
            // Writing txtNetPayable fires its watcher, so changePaidAmount sets the return amount
            // before the lines below replace it.
            txtNetPayable.setText(f.format(netAmt));
        } else  {
            txtDiscount.setText("0.00");
            netAmt = oldAmt + sumCred;
        }

        balAmt = netAmt ;
        // Balance leaves out the amount being received now; the received amount is subtracted only
        // from the working value used for the return below.
        if (!txtPaidAmount.getText().toString().equals(""))  balAmt = balAmt - Double.parseDouble(txtPaidAmount.getText().toString());
        txtBalance.setText(f.format(balAmt));

        if (!txtReceivedAmount.getText().toString().equals("")) balAmt = balAmt - Double.parseDouble(txtReceivedAmount.getText().toString());
        if (balAmt < 0) {
            txtReturnAmount.setText(f.format(-balAmt));
        } else {
            txtReturnAmount.setText("0.00");
        }
        // Every recomputation re-enables btnUpdate, which undoes a disable left by getFeeDetail or
        // getBillingMonth.
        btnUpdate.setEnabled(true);
    }

    /**
     * Asks apiLastBillNo for the student's last claim bill of type "1", sending the bill_id extra
     * as well when present, and fills the bill header from the reply. A false success flag shows a
     * "New" header with today's BS date, the stored academic year and cleared month fields, and
     * loads no lines.
     */
    private void loadLastBill(String admId) {
        stringRequest = new StringRequest(Request.Method.POST, apiLastBillNo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {

                                String bill_no = obj.getString("bill_no");
                                String bill_id = obj.getString("bill_id");
                                String billDate = obj.getString("bill_date_bs");
                                String acad_year = obj.getString("acad_year");
                                String class_id = obj.getString("class_id");
                                String month_id = obj.getString("mahina_id");
                                String billingMonth_id = obj.getString("billing_month_id");
                                String billingMonth = obj.getString("billing_month");

                                billNo = bill_no;
                                billId = Integer.valueOf(bill_id);
                                // A bill_no of "0" means there is no bill yet. The header then
                                // shows "New" with today's BS date and the stored academic year,
                                // but the class, billing month and bill id from the reply are
                                // still used, and the lines are still loaded.
                                if (billNo.equals("0")) {
                                    try {
                                        converter.setCurrentDate();
                                        String bsMonth="0"+converter.getNepaliMonth();
                                        String bsDay="0"+converter.getNepaliDate();
                                        String bsYear="0"+converter.getNepaliYear();
                                        bsMonth = bsMonth.substring(bsMonth.length() - 2);
                                        bsDay = bsDay.substring(bsDay.length() - 2);
                                        bsYear = bsYear.substring(bsYear.length() - 4);
                                        String entryDateBs = bsYear+"/"+bsMonth+"/"+bsDay;
                                        editEntryDate.setText(entryDateBs);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    editBillNo.setText("New");
                                    editBillId.setText(null);
                                    txtAcadYearClaimBill.setText(pref.getString("gAcadYear", null));
                                    txtClassIdClaimBill.setText(class_id);
                                    txtMahinaId.setText(null);
                                    txtMonthId.setText(billingMonth_id);
                                    txtMonthName.setText(billingMonth);
                                    loadBillData(acad_year, class_id, admId, bill_id);

                                } else {
                                    editBillNo.setText(billNo);
                                    editBillId.setText(bill_id);
                                    // Only the first ten characters of the stored date are shown,
                                    // so the value must be at least that long.
                                    editEntryDate.setText(billDate.substring(0, 10));
                                    txtAcadYearClaimBill.setText(acad_year);
                                    txtClassIdClaimBill.setText(class_id);
                                    txtMahinaId.setText(month_id);
                                    txtMonthId.setText(billingMonth_id);
                                    txtMonthName.setText(billingMonth);
                                    loadBillData(acad_year, class_id, admId, bill_id);
                                }
                            } else {
                                try {
                                    converter.setCurrentDate();
                                    String bsMonth="0"+converter.getNepaliMonth();
                                    String bsDay="0"+converter.getNepaliDate();
                                    String bsYear="0"+converter.getNepaliYear();
                                    bsMonth = bsMonth.substring(bsMonth.length() - 2);
                                    bsDay = bsDay.substring(bsDay.length() - 2);
                                    bsYear = bsYear.substring(bsYear.length() - 4);
                                    String entryDateBs = bsYear+"/"+bsMonth+"/"+bsDay;
                                    editEntryDate.setText(entryDateBs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                editBillNo.setText("New");
                                editBillId.setText(null);
                                txtAcadYearClaimBill.setText(pref.getString("gAcadYear", null));
                                txtMahinaId.setText(null);
                                txtMonthId.setText(null);
                                txtMonthName.setText(null);
                                }
                        } catch (JSONException e) {
                            Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("adm_id", admId);
                map.put("bill_type_id", "1");
                // The caller's bill_id extra is sent only when present; without it, only adm_id
                // and the bill type reach the server.
                String chosenBillId = getIntent().getStringExtra("bill_id");
                if (chosenBillId != null) map.put("bill_id", chosenBillId);

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Inflates bill_detail_options for lv, which loadBillData registers for context menus.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.bill_detail_options, menu);
        menu.setHeaderTitle("Select The Action");
    }

    /**
     * Acts on the row remembered in selectedPosition by the long-click listener; menuInfo is not
     * read for a position.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Delete asks for confirmation, then removes the row from the adapter and re-sums the
        // remaining rendered rows into txtTotal and txtDiscount, the same way getFeeDetail does.
        // Nothing is sent to the server at this point.
        if (item.getItemId() == R.id.delete) {
            AlertDialog.Builder adb = new AlertDialog.Builder(ClaimbillActivity.this);
            adb.setIcon(R.mipmap.dropdown);
            adb.setTitle("Confirm to delete?");
            adb.setMessage("Do you want to delete this record?");
            adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    helper = (TableHelper) lv.getAdapter();
                    helper.remove(helper.getItem(selectedPosition));
                    helper.notifyDataSetChanged();
                    lv.setAdapter(helper);

                    sumCredit = 0.0;
                    discnt = 0.0;

                    for (int i = 0; i < lv.getCount(); i++) {
                        v = lv.getAdapter().getView(i, null, null);
                        crdt = v.findViewById(R.id.amount);
                        dis = v.findViewById(R.id.discount);

                        sumCredit = sumCredit + Double.parseDouble(crdt.getText().toString());
                        // An empty discount text is skipped, while every amount text must parse as
                        // a number.
                        if (dis.getText().length() > 0) discnt = discnt + Double.parseDouble(dis.getText().toString());
                    }

                    txtTotal.setText(sumCredit.toString());
                    txtDiscount.setText(discnt.toString());

                    calcTotals();

                }
            });
            adb.setNegativeButton("NO", null);

            adb.show();
        }

        // Edit copies the row's R.id.credit text into editAmount, selects its fee head in the
        // spinner by exact text, shows the add form and relabels the buttons "Update" and
        // "Cancel". Selecting the head can fire the spinner listener, whose rate lookup then
        // rewrites editAmount and editCredit.
        if (item.getItemId() == R.id.edit) {

            View view = lv.getAdapter().getView(selectedPosition, null, null);

            crdt = view.findViewById(R.id.credit);
            TextView textView = view.findViewById(R.id.fee_head);

            editAmount = (EditText) findViewById(R.id.editAmount);
            editAmount.setText(crdt.getText().toString());

            spnr = (Spinner) findViewById(R.id.spnrFeeHead);
            ArrayAdapter arrayAdapter = (ArrayAdapter) spnr.getAdapter();

            int cnt = arrayAdapter.getCount();
            // The last matching item wins; with no match, spinnerPosition keeps whatever value it
            // held before.
            for (int i = 0; i < cnt; i++) {
                String feeHeadItem = (String) arrayAdapter.getItem(i);
                if (feeHeadItem.equals(textView.getText().toString())) {
                    spinnerPosition = i;
                }

            }

            spnr.setSelection(spinnerPosition);

            containerFh = findViewById(R.id.containerFh);
            containerFh.setVisibility(View.VISIBLE);

            btmAdd.setText("Update");
            btnUpdate.setText("Cancel");
            btnUpdate.setEnabled(true);
            getMonthName(txtMahinaId.getText().toString());

        }

        return false;
    }

    /**
     * Posts year, admission, class and bill ids to apiDeleteBillDetails. The reply is only checked
     * for being JSON: a parse failure shows a toast, and the success flag is not read.
     */
    private void deleteBillDetails(String acadYear, String admId, String classId, String billId) {

        stringRequest = new StringRequest(Request.Method.POST, apiDeleteBillDetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            new JSONObject(response);
                        } catch (JSONException e) {
                            Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("acad_year", acadYear);
                map.put("adm_id", admId);
                map.put("class_id", classId);
                map.put("bill_id", billId);

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the bill's lines and totals from apiBillDetail. Only a successful reply with at least
     * one line changes the screen: totals are reset and refilled, dates are chosen for
     * loadBackDues, the lines fill a new TableHelper on lv, and receipt mode moves bill_amount
     * from paid to received. A reply with no lines leaves the screen as it was.
     */
    private void loadBillData(String acad_year, String class_id, String admid, String billid) {
        // A fresh list is made before the request, so rows from an earlier load are not mixed into
        // this one.
        modelClaimBill = new ArrayList<>();

        stringRequest = new StringRequest(Request.Method.POST, apiBillDetail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("BillDetails");

                                //Initialize bill
                                if ((jsonArray != null) && (jsonArray.length() > 0)){

                                    // Fields are reset in an order where every field that
                                    // calcTotals or changePaidAmount parses already holds "0.00"
                                    // when a watcher calling them fires; that is why txtOldDues
                                    // and txtTotal come before txtDiscount.
                                    txtOldDues.setText("0.00");
                                    txtTotal.setText("0.00");
                                    txtDiscount.setText("0.00");
                                    txtNetPayable.setText("0.00");
                                    txtPaidAmount.setText("0.00");
                                    txtBalance.setText("0.00");
                                    txtReceivedAmount.setText("");
                                    txtReturnAmount.setText("");
                                    txtRemarks.setText("");
                                    if (obj.getDouble("total") >= 0) {
                                        // Amounts are cut at the decimal point, not rounded: a
                                        // total of 1234.56 is shown as "1234.00".
                                        txtTotal.setText(String.valueOf(obj.getDouble("total")).split("\\.")[0]+".00");
                                        net_payable = obj.getDouble("total");
                                    }
                                    if (obj.getDouble("discount") >= 0) {
                                        txtDiscount.setText(String.valueOf(obj.getDouble("discount")).split("\\.")[0]+".00");
                                        net_payable = net_payable - obj.getDouble("discount") ;
                                    }
                                    if (obj.getDouble("paidAmt") >= 0 )  {
                                        if (!billid.equals("New")) {
                                            txtPaidAmount.setText(String.valueOf(obj.getDouble("paidAmt")).split("\\.")[0]+".00");

                                        }
                                    }
                                    txtNetPayable.setText(String.valueOf(net_payable).split("\\.")[0]+".00");
                                    // Balance first gets the raw total string, and the calcTotals
                                    // call below then recomputes it from the shown fields.
                                    txtBalance.setText(obj.getString("total"));
                                    calcTotals();

                                    //Back dues
                                    if (obj.getDouble("total") > 0 ) {
                                        bill_date_bs = obj.getString("bill_date_bs");
                                        bill_date_ad = jsonArray.getJSONObject(0).getString("bill_date_ad").replace("-", "/");
                                    } else {
                                        Date date = new Date();
                                        SimpleDateFormat adFormat = new SimpleDateFormat("yyyy/MM/dd");

                                        String fullADDate = adFormat.format(date);
                                        String[] adDate = fullADDate.split("/");
                                        String year_ad = adDate[0];
                                        String month_ad = adDate[1];
                                        String day_ad = adDate[2];
                                        bill_date_bs = dc.convertAdToBs(day_ad + "-" + month_ad + "-" + year_ad);
                                        bill_date_ad = adFormat.format(date);
                                        bill_date_ad+= " "+"00:00:00";
                                    }
                                    // Back dues are requested only when a BS date is present.
                                    // Their reply arrives after this listener has finished and
                                    // adjusts the totals set here.
                                    if (!bill_date_bs.equals("")) {
                                        loadBackDues(admid, bill_date_ad, billid);
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        String ac_no = jsonObject.getString("ac_no");
                                        String alias_name = jsonObject.getString("alias_name");
                                        String insertedFeeHead = jsonObject.getString("fee_head");
                                        String monthName = jsonObject.getString("month_name");
                                        String amount = jsonObject.getString("amount");
                                        String discount = jsonObject.getString("discount");
                                        String credit = jsonObject.getString("credit");

                                        modelClaimBill.add(new ModelClaimbill(ac_no, alias_name, insertedFeeHead, monthName, amount, discount, credit));

                                    }

                                    helper = new TableHelper(getApplicationContext(), R.layout.claimbill_adapter_table, modelClaimBill);

                                    lv = (ListView) findViewById(R.id.lst_claim_bill);
                                    lv.setAdapter(helper);

                                    // Lets long presses on rows open the bill_detail_options menu.
                                    registerForContextMenu(lv);

                                    Intent intent = getIntent();
                                    final Bundle bundle = intent.getExtras();
                                    if (bundle != null && bundle.containsKey("activityProcess")) {
                                        bundle.getBoolean("activityProcess", true);
                                        String value = intent.getStringExtra("activityProcess");
                                        // In receipt mode, the receipt's own bill_amount is taken
                                        // out of the paid total and shown as the received amount:
                                        // paid 3000 with bill_amount 1000 gives paid 2000.00 and
                                        // received 1000.00. The bill_amount extra must be numeric
                                        // text.
                                        if (value.equals(Site.RECEIPT_BILL[0])) {
                                            double pAmt = Double.parseDouble(txtPaidAmount.getText().toString());
                                            double bAmt = Double.parseDouble(intent.getStringExtra("bill_amount"));
                                            txtPaidAmount.setText(String.valueOf(pAmt - bAmt).split("\\.")[0]+".00");
                                            txtReceivedAmount.setText(String.valueOf(bAmt).split("\\.")[0]+".00");
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Network  Failed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("acad_year", acad_year);
                map.put("class_id", class_id);
                map.put("adm_id", admid);
                map.put("bill_id", billid);

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Fetches the account's balance for the given AD date and bill from apiGetOldBalance. A zero
     * balance changes nothing. Otherwise old dues show the balance, and net payable and balance
     * are recomputed from the shown fields with cut decimals: total 2000, balance 500 and discount
     * 100 give net 2400.00, then paid 400 gives balance 2000.00.
     */
    private void loadBackDues(String acc_id, String date_ad, String bill_id) {

        stringRequest = new StringRequest(Request.Method.POST, apiGetOldBalance,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {

                                if (obj.getDouble("balance") != 0 ) {
                                    double balance = obj.getDouble("balance");

                                    txtOldDues.setText(String.valueOf(balance).split("\\.")[0]+".00");

                                    double net_amt = 0;
                                    double total = Double.parseDouble(txtTotal.getText().toString());
                                    // The checks against zero only skip adding or subtracting
                                    // zero; the sums come out the same without them.
                                    if (total != 0) {
                                        net_amt = net_amt + total;
                                    }
                                    net_amt = net_amt + balance;

                                    double discount = Double.parseDouble(txtDiscount.getText().toString());
                                    if (discount != 0) {
                                        net_amt = net_amt - discount;
                                    }
                                    // Writing txtNetPayable fires changePaidAmount, so the return
                                    // amount follows the new net; calcTotals is not run here.
                                    txtNetPayable.setText(String.valueOf(net_amt).split("\\.")[0]+".00");

                                    double paidAmt = Double.parseDouble(txtPaidAmount.getText().toString());
                                    double balAmt = net_amt;
                                    if (paidAmt != 0) {
                                        balAmt = balAmt - paidAmt;
                                    }
                                    txtBalance.setText(String.valueOf(balAmt).split("\\.")[0]+".00");
                                }

                            }  else {
                                Toast.makeText(ClaimbillActivity.this, "Network  Failed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ClaimbillActivity.this, "Server Data can not be reached!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("acc_id", acc_id);
                map.put("date_ad", date_ad);
                map.put("bill_id", bill_id);

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * First step of the receive chain. It asks apiLastBillNo with the same parameters loadLastBill
     * sends, using the static adm_id, and keeps the reply's bill_id in claim_bill_id, which
     * secondBillEntry later writes into the receipt's reference_no. A false flag or an error ends
     * the chain with a toast.
     */
    private void getLastBillId() {

        stringRequest = new StringRequest(Request.Method.POST, apiLastBillNo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                claim_bill_id = obj.getString("bill_id");
                                getBillNo();
                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ClaimbillActivity.this, "Oops something API wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server API is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("adm_id", adm_id);
                map.put("bill_type_id", "1");
                String chosenBillId = getIntent().getStringExtra("bill_id");
                if (chosenBillId != null) map.put("bill_id", chosenBillId);

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Gets the next number for bill type "2" in the static acad_year into new_bill_no, which
     * becomes the new bill's bill_no and the receipt's Recpt. No.
     */
    private void getBillNo() {
        stringRequest = new StringRequest(Request.Method.POST, apiNewBillNo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                new_bill_no = obj.getString("new_bill_no");
                                getClassId();
                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ClaimbillActivity.this, "Oops something API wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server API is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("acad_year", acad_year);
                map.put("bill_type_id", "2");

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Resolves the static class_name, copied from editClass by btnReceive, into class_id before
     * the bill header is created.
     */
    private void getClassId() {
        stringRequest = new StringRequest(Request.Method.POST, apiGetClassId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                class_id = obj.getString("class_id");

                                getBillId();

                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ClaimbillActivity.this, "Oops something API wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server API is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("class_name", class_name);
                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Creates the receipt's bill header. The received date is checked against DATE_PATTERN, split
     * into year, month and day, joined as day, month, year with no separators and passed to
     * dc.convertBsToAd. The AD result is stored as yyyy/MM/dd followed by the current time. The
     * header is posted with bill type "2" and the values gathered by the earlier steps.
     */
    private void getBillId() {

        entryDateBs = txtReceivedDate.getText().toString();

        if (entryDateBs.matches(ClaimbillActivity.DATE_PATTERN)) {
            String[] bsDate = entryDateBs.split("/");
            String bsDay = bsDate[2];
            String bsMonth = bsDate[1];
            String bsYear = bsDate[0];
            // Day "05", month "03" and a four-digit year give "0503" followed by the year.
            String bsDayMonthYear = bsDay + bsMonth + bsYear;

            Date adDate = dc.convertBsToAd(bsDayMonthYear);
            SimpleDateFormat adFormat = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat adDateTime = new SimpleDateFormat("HH:mm:ss");

            entryDateAd = adFormat.format(adDate)+" "+adDateTime.format(new Date());

            stringRequest = new StringRequest(Request.Method.POST, apiCreateBill,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getBoolean("success")) {
                                    bill_id = obj.getString("bill_id");
                                    // Old bill_detail rows under the returned id are deleted
                                    // before the new entries are written, so earlier lines for
                                    // that id are not kept beside the new ones.
                                    String sql = "delete from bill_detail where bill_id='" + bill_id + "'";
                                    consultaSqlDelete(sql);
                                } else {
                                    Toast.makeText(ClaimbillActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ClaimbillActivity.this, "Oops something API wrong!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ClaimbillActivity.this, "Server API is not connected!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("acad_year", acad_year);
                    map.put("month_id", month_id);
                    map.put("class_id", class_id);
                    map.put("adm_id", adm_id);
                    map.put("bill_type_id", "2");
                    map.put("bill_date_bs", entryDateBs);
                    map.put("bill_date_ad", entryDateAd);
                    map.put("status", "1");
                    map.put("bill_no", new_bill_no);

                    return map;
                }
            };

            MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
        } else {
            PopupDialog.getInstance(this)
                    .setStyle(Styles.ALERT)
                    .setHeading("Message")
                    .setDescription("Date pattern (YYYY/MM/DD)\n is not match.")
                    .setCancelable(false)
                    .showDialog(new OnDialogButtonClickListener() {
                        @Override
                        public void onDismissClicked(Dialog dialog) {
                            super.onDismissClicked(dialog);
                        }
                    });

        }

    }

    /**
     * Runs the given statement through apiConsultaSqlDeleteOrUpdate; sqlDeleteListener continues
     * the receive chain when it succeeds.
     */
    private void consultaSqlDelete(final String sql) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiConsultaSqlDeleteOrUpdate,
                sqlDeleteListener, sqlDeleteErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", sql);
                return params;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Only a true success flag moves on to getAliasName with the static adm_id; a false flag ends
     * the chain without a message.
     */
    Response.Listener<String> sqlDeleteListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getBoolean("success")) {

                    getAliasName(adm_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener sqlDeleteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Loads the student's adm row, keeps its alias_name and builds ac_desc from the first, middle
     * and last names joined by single spaces, skipping empty parts. The name is also copied to
     * acdesc, because getAdmDetails later overwrites ac_desc and secondBillEntry's narration still
     * needs the student's name.
     */
    private void getAliasName(String admId) {

        String queryString = "select * from adm where id='"+admId+"' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    alias_name = jsonObject.getString("alias_name");

                                    ac_desc = jsonObject.getString("first_name");

                                    String middleName = jsonObject.getString("middle_name");
                                    if (!middleName.equals(""))  ac_desc += (" "+middleName);
                                    String lastName = jsonObject.getString("last_name");
                                    if (!lastName.equals(""))  ac_desc += (" "+lastName);

                                    acdesc = ac_desc;

                                    firstBillEntry();

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Posts the student's side of the receipt to apiBillDetailEntry: credit equal to the received
     * amount, debit 0, account number equal to the admission id, and the narration "Cash Received
     * on" followed by the BS date. Success looks up the Cash Account setting so the matching debit
     * can be posted.
     */
    private void firstBillEntry() {


        // The received amount is read when the request is built, so a later edit does not change
        // this entry.
        final String acceptPaid_amount = txtReceivedAmount.getText().toString();
        final String acceptNarration = "Cash Received on "+ entryDateBs +".";

        stringRequest = new StringRequest(Request.Method.POST, apiBillDetailEntry,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                getAliasNameSql("select value_txt from app_setting where setting_name='Cash Account' order by id desc limit 1");

                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ClaimbillActivity.this, "Oops something API 4 wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server API is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("bill_id", bill_id);
                map.put("acad_year", acad_year);
                map.put("month_id", month_id);
                map.put("class_id", class_id);
                map.put("adm_id", adm_id);
                map.put("alias_name", alias_name);
                map.put("ac_no", ClaimbillActivity.adm_id);
                map.put("ac_desc", ac_desc);
                map.put("debit", "0");
                map.put("credit", acceptPaid_amount);
                map.put("narration", acceptNarration);
                map.put("bill_date_bs", entryDateBs);
                map.put("bill_date_ad", entryDateAd);

                map.put("status", "1");

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Runs the given setting query, takes value_txt as alias_name, and looks up the newest adm row
     * with that alias. Called with the Cash Account query from firstBillEntry.
     */
    private void getAliasNameSql(String queryString) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    alias_name = jsonObject.getString("value_txt");

                                    String sqlQuery = "select * from adm where alias_name='"+alias_name+"' order by id desc limit 1";

                                    getAdmDetails(sqlQuery);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * When editDiscount loses focus, editCredit becomes amount minus discount, with empty or
     * literal "null" text counted as 0: 1500 and 200 give "1300.0". The credit is updated only on
     * focus loss, not while the user types.
     */
    public void addKeyListener(){

        editDiscount=(EditText) findViewById(R.id.editDiscount);

        editDiscount.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            double initCredit = 0.0;

                            double amount;
                            if (editAmount.getText().toString().equals("") || editAmount.getText().toString().equals("null")) {
                                amount = 0.0;
                            } else {
                                amount = Double.parseDouble(editAmount.getText().toString());
                            }

                            double discount;
                            if (editDiscount.getText().toString().equals("") || editDiscount.getText().toString().equals("null")) {
                                discount = 0.0;
                            } else {
                                discount = Double.parseDouble(editDiscount.getText().toString());
                            }
                            initCredit = amount - discount;
                            editCredit.setText(Double.toString(initCredit));
                        }
                    }
                }
        );
    }

    /**
     * Takes the first matching row's id and first_name as ac_no and ac_desc, replacing the
     * student's values set by getAliasName, then posts the cash entry.
     */
    private void getAdmDetails(String queryString) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    ac_no = jsonObject.getString("id");
                                    ac_desc = jsonObject.getString("first_name");
                                    secondBillEntry();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);


    }

    /**
     * Posts the cash account's side: debit equal to the received amount and credit 0. Together
     * with firstBillEntry the two lines balance; 1000 received gives 1000 credited to the student
     * and 1000 debited to cash. On success it spells the amount out and updates the bill row.
     */
    private void secondBillEntry() {
        amountInWord = "";

        final String acceptPaid_amount = txtReceivedAmount.getText().toString();
        final String acceptNarration = "Cash Received from "+acdesc+" on "+ entryDateBs +".";

        stringRequest = new StringRequest(Request.Method.POST, apiBillDetailEntry,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                            // amountInWord is set before the update is queued, so the receipt
                            // printed after the update can show it.
                            amountInWord = Currency.convertToIndianCurrency(acceptPaid_amount);
                            // Writes the claim bill's id into reference_no, together with the
                            // amount, the amount in words and an empty billing_month, on the row
                            // created by getBillId.
                            String sqlQuery = "update bill set reference_no ='"+ claim_bill_id +"', amount='"+ acceptPaid_amount +"', amount_in_word='"+amountInWord+"', "
                                   +"billing_month='' where id='" + bill_id + "'";
                            consultaSqlUpdate(sqlQuery);

                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ClaimbillActivity.this, "Oops something API 4.1 wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Server API is not connected!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("bill_id", bill_id);
                map.put("acad_year", acad_year);
                map.put("month_id", month_id);
                map.put("class_id", class_id);
                map.put("adm_id", adm_id);
                map.put("alias_name", alias_name);
                map.put("ac_no", ac_no);
                map.put("ac_desc", ac_desc);
                map.put("debit", acceptPaid_amount);
                map.put("credit", "0");
                map.put("narration", acceptNarration);
                map.put("bill_date_bs", entryDateBs);
                map.put("bill_date_ad", entryDateAd);
                map.put("status", "1");

                return map;
            }
        };

        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Runs the bill update. On success it dismisses the progress dialog and decides how the
     * receive ends. An activityProcess extra equal to RECEIPT_BILL deletes the caller's bill,
     * lines first and then the header, before printing. Extras without activityProcess print at
     * once. Any other activityProcess value, or no extras at all, prints nothing.
     */
    private void consultaSqlUpdate(final String sqlQuery) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiConsultaSqlDeleteOrUpdate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                popupDialog.dismissDialog();
                                final Intent intent = getIntent();
                                final Bundle bundle = intent.getExtras();
                                if (bundle != null) {
                                    if (bundle.containsKey("activityProcess")) {
                                        bundle.getBoolean("activityProcess", true);
                                        String value = intent.getStringExtra("activityProcess");
                                        if (value.equals(Site.RECEIPT_BILL[0])) {
                                            String bill_id = intent.getStringExtra("bill_id");
                                            String sql = "delete from bill_detail where bill_id='"+bill_id+"'"  ;
                                            consultaSqlDeleteBillDetails(sql, bill_id);
                                        }
                                    } else {
                                        claimBillPrint(); /// PRINT THE CLAIM BILL FORM
                                    }
                                }
                            } else {
                                Toast.makeText(ClaimbillActivity.this, "Network  Failed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", sqlQuery);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Deletes the lines of the caller's bill and, on success, the bill row itself through
     * consultaSqlDeleteBill, so the details always go before their header.
     */
    private void consultaSqlDeleteBillDetails(final String sql, String bill_id) {
        final String sql1 = sql;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiConsultaSqlDeleteOrUpdate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                String sql2 = "delete from bill where id='"+bill_id+"'"  ;
                                consultaSqlDeleteBill(sql2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", sql1);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Printing starts only after the old bill row has been deleted.
     */
    private void consultaSqlDeleteBill(final String sql) {
        final String sql1 = sql;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiConsultaSqlDeleteOrUpdate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                claimBillPrint();


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", sql1);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Starts printing by asking apiCountRecord whether the student has a joint-account record with
     * isjoinac '1'. If so, the linked holders' names are loaded before the print side; otherwise
     * the print side is read at once. fname is cleared first so a name from an earlier print is
     * not reused.
     */
    private void claimBillPrint() {
        fname = "";
        String queryString = "select * from student_acad where isjoinac='1' " + " and adm_id='" + adm_id + "' ";
        // The year filter goes to getAccountNo and is not part of the count query.
        String acadYearFilter = " and acad_year='"+acad_year+"'";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiCountRecord,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (obj.getString("found").equals("1")) {
                                    getAccountNo(acadYearFilter);

                                } else {
                                    getReceiptPrintSide();

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads joinac rows for this account in the static acad_year and calls getRec with each row's
     * adm_id; no rows means this path prints nothing.
     */
    private void getAccountNo(String acadYearFilter) {
        String queryString = "select * from joinac where accountno='"+adm_id+"' "+ acadYearFilter;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String ac_id = jsonObject.getString("adm_id");
                                        getRec(ac_id);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds fname from the holder's non-empty first, middle and last names after an HTML line
     * break and two non-breaking spaces, then continues to getReceiptPrintSide. Each joinac row's
     * reply continues the chain, so several rows run the print steps once per reply.
     */
    private void getRec(String admId) {

        String queryString = "select * from adm where id='"+admId+"'";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String fName = jsonObject.getString("first_name");
                                    String mName = jsonObject.getString("middle_name");
                                    String lName = jsonObject.getString("last_name");
                                    fname = "<br />&nbsp&nbsp"+(!fName.isEmpty()? fName+" " : "")+(!mName.isEmpty()? mName+" " : "")+(lName.isEmpty()? "" : lName);
                                }
                                getReceiptPrintSide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Reads the receipt_print_side setting and copies the screen's student fields into the statics
     * the HTML uses. With no setting row, the chain stops here.
     */
    private void getReceiptPrintSide() {
        String queryString = "select value_txt from app_setting where setting_name='receipt_print_side' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    receiptPrintSide = jsonObject.getString("value_txt");

                                    acad_year = txtAcadYearClaimBill.getText().toString();
                                    class_id = txtClassIdClaimBill.getText().toString();
                                    sec = txtSec.getText().toString();
                                    std_name = txtStudentName.getText().toString();
                                    roll_no = editRollNo.getText().toString();
                                    // jr_bill_id takes editBillId, the claim bill loaded by
                                    // loadLastBill, so the receipt lists that bill's lines rather
                                    // than those of the new receipt bill.
                                    jr_bill_id = editBillId.getText().toString();
                                    address = txtAddress.getText().toString();

                                    getReceiptHeader("Cash Receipt");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Builds reportHeader as a three-column table with the organisation's name, address and
     * contact in the middle cell and the logo in the left cell only when print_logo is "1",
     * followed by the title banner. getBillDetails runs after any successful reply; with no
     * setting row, the previous reportHeader is used.
     */
    private void getReceiptHeader(String params) {
        final String title = params;
        final String logopath = Server.project_server[0]+"resources/images/logo.png";

        String queryString = "select value_txt from app_setting where setting_name='print_logo' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String logo_status = jsonObject.getString("value_txt");
                                    // Without the logo, an empty cell 50 high keeps the header's
                                    // layout.
                                    reportHeader = ((logo_status.equals("1"))? ("<table width='100%' border='0px' align='center' style='font-family:Arial Narrow; font-size:10'><tr> <td width='15%' align='right'><img src='" + logopath + "' height='50' width='50' /></td>") : ("<table width='100%' border='0px' align='center' style='font-family:Arial Narrow; font-size:10'><tr> <td width='15%' align='right' height='50'></td>"));
                                    reportHeader += "<td width='70%' align='center'>";
                                    reportHeader += "<span style='font-family: cooper; font-size:14; font-weight: bold'><b>" + Site.orgName[0] + "</b></span><br />";
                                    reportHeader += "<span style='font-size:12'>" + Site.orgAddress[0] + "</span><br />";

                                    // The e-mail is only shown next to a contact number
                                    String orgContact = "";
                                    if (!Site.orgContactNo[0].isEmpty()) {
                                        orgContact = "Contact No.: " + Site.orgContactNo[0];
                                        orgContact += (Site.orgEmail[0].isEmpty() ? "" : (orgContact == "" ? "Email: " + Site.orgEmail[0] : ", Email: " + Site.orgEmail[0]));
                                    }

                                    reportHeader += "<span style='font-size:12; width:400'>" + orgContact + "</span></td>";
                                    reportHeader += "<td width='15%' align='right'></td></tr></table>";

                                    reportHeader += "<div align='center' width='100%' style='border-top:1px solid black'><div style='margin-bottom:5px; margin-top:5px'><label style='font-weight:bold;background-color:#000; color:#fff; border-top:1px solid #000;border-left:1px solid #000;" +
                                            "border-right:1px solid #000; border-bottom:1px solid #000;padding:2px;border-radius:3px;'> " + title + "</label></div></div>";


                                }


                                getBillDetails();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString );
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Builds the receipt from the bill_detail lines of jr_bill_id whose credit is above zero. It
     * writes the header rows, one numbered row per line, blank padding rows and then totals taken
     * from the screen fields. Nothing is shown when no line comes back.
     */
    private void getBillDetails() {
        Site.HTML_CONTENT[0] = "";
        String queryString = "select * from bill_detail where bill_id='"+ jr_bill_id + "' "  + " and credit>0";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");

                                tbl = reportHeader;
                                tbl +=  "<table width='100%' style='font-family:Arial Narrow; font-size:10'>";
                                // The receipt number and date come from the receive chain's
                                // new_bill_no and entryDateBs, not from the claim bill shown on
                                // screen.
                                tbl +=  "<tr><td width='18%'>Recpt. No: </td><td width='37%'><b>: "+ new_bill_no +"</b></td><td width='18%'>Recpt. Dt : </td><td width='27%'><b>: "+ entryDateBs +"</b> </td></tr>";
                                tbl +=  "<tr><td>Std. Name</td><td><b>: "+std_name+fname+"</b></td><td>Class </td><td><b>: "+ class_name +"</b> </td></tr>";
                                tbl +=  "<tr><td>Address</td><td><b>: "+ address +"</b></td><td>Roll No.</td><td><b>: "+roll_no+"</b></td></tr>";
                                tbl +=  "</table>";

                                tbl += "<table  width='100%' style='border:1px solid; border-collapse:collapse; font-family:Arial Narrow;  font-size:11px;'>";
                                tbl += "<tr><td width='10%' style='border:1px solid black;' align='center'>S.N.</td><td width='65%' style='border:1px solid black;' align='center'>Description</td><td width='15%' style='border:1px solid black;' align='center'>Amount</td></tr>";
                                if ((jsonArray != null) && (jsonArray.length() > 0)){

                                    // credit sums the listed lines: 1000 and 500 give 1500.0,
                                    // printed as "1500.00".
                                    double credit = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        credit += jsonObject.getDouble("credit");

                                        if (receiptPrintSide.equals("single")) {
                                            tbl += "<tr><td style='border:1px solid black;'>" + (i + 1) + "</td><td style='border:1px solid black;'>" + jsonObject.getString("narration") + "</td><td align='right' style='border:1px solid black;'>" + jsonObject.getDouble("credit") + "</td></tr>";
                                        } else {
                                            tbl += "<tr><td style='border:1px solid black;'>" + (i + 1) + "</td><td style='border:1px solid black;'>" + jsonObject.getString("narration") + "</td><td align='right' style='border:1px solid black;'>" + jsonObject.getDouble("credit") + "</td></tr>";
                                        }
                                    }

                                    // Padding gives the table a fixed minimum height of 7 item
                                    // rows for "single" and 6 otherwise; 4 lines on "single" get 3
                                    // blank rows, and more lines than that get none.
                                    int remainingBlankIteration = 0;
                                    if (receiptPrintSide.equals("single")) {
                                        remainingBlankIteration = 7 - jsonArray.length();
                                    } else {
                                        remainingBlankIteration = 6 - jsonArray.length();
                                    }
                                    if (remainingBlankIteration > 0) {
                                        for (int i = 0; i < remainingBlankIteration; i++) {
                                            tbl += "<tr><td style='border:1px solid black;'>&nbsp</td><td style='border:1px solid black;'></td><td align='right' style='border:1px solid black;'></td></tr>";
                                        }
                                    }

                                    tbl += "<tr><td colspan='2' align='right' style='border:1px solid black;'><b>Total</b></td><td width='15%' align='right'  style='border:1px solid black;'>" + String.valueOf(credit).split("\\.")[0] + ".00" + "</td></tr>";

                                    double discount = 0;
                                    double bgDues = 0;
                                    double netPayable = 0;
                                    double oldPayment = 0;
                                    double balance = 0;
                                    double curntPayment = 0;
                                    double newDues = 0;

                                    // Each figure is taken only when it is above zero, so a
                                    // negative balance or net payable prints as 0.00. New dues are
                                    // balance minus the current payment when there is one: 2000 −
                                    // 1000 gives 1000.
                                    if (!txtDiscount.getText().toString().equals("") && Double.parseDouble(txtDiscount.getText().toString()) > 0) {
                                        discount = Double.parseDouble(txtDiscount.getText().toString());
                                    }
                                    if (Double.parseDouble(txtOldDues.getText().toString()) > 0) {
                                        bgDues = Double.parseDouble(txtOldDues.getText().toString());
                                    }
                                    if (Double.parseDouble(txtNetPayable.getText().toString()) > 0) {
                                        netPayable = Double.parseDouble(txtNetPayable.getText().toString());
                                    }
                                    if (Double.parseDouble(txtPaidAmount.getText().toString()) > 0) {
                                        oldPayment = Double.parseDouble(txtPaidAmount.getText().toString());
                                    }
                                    if (Double.parseDouble(txtBalance.getText().toString()) > 0) {
                                        balance = Double.parseDouble(txtBalance.getText().toString());
                                    }
                                    // txtReceivedAmount must hold numeric text here; btnReceive is
                                    // enabled only while it parses above zero.
                                    if (Double.parseDouble(txtReceivedAmount.getText().toString()) > 0) {
                                        curntPayment = Double.parseDouble(txtReceivedAmount.getText().toString());
                                    }
                                    if (curntPayment > 0) {
                                        newDues = balance - curntPayment;
                                    } else {
                                        newDues = balance;
                                    }

                                    // Total Payable adds the old dues to the listed lines without
                                    // the discount: 1500 + 500 prints 2000.00. The discount gets
                                    // its own row, and Net Payable is taken from the screen.
                                    double tot = credit + bgDues;

                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'><b>Old Dues</b></td><td width='15%' align='right' style='border:1px solid black;'>" + String.valueOf(bgDues).split("\\.")[0] + ".00" + "</td></tr>";
                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'><b>Total Payable</b></td><td align='right'  style='border:1px solid black;'><b>" + String.valueOf(tot).split("\\.")[0] + ".00" + "</b></td></tr>";
                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'>Discount</td><td align='right' style='border:1px solid black;'>" + String.valueOf(discount).split("\\.")[0] + ".00" + "</td></tr>";
                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'><b>Net Payable</b></td><td align='right' style='border:1px solid black;'><b>" + String.valueOf(netPayable).split("\\.")[0] + ".00" + "</b></td></tr>";
                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'>Old Payment</td><td align='right' style='border:1px solid black;'>" + String.valueOf(oldPayment).split("\\.")[0] + ".00" + "</td></tr>";


                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'>Balance</td><td align='right' style='border:1px solid black;'>" + String.valueOf(balance).split("\\.")[0] + ".00" + "</td></tr>";
                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'><b>Payment</b></td><td align='right' style='border:1px solid black;'><b>" + String.valueOf(curntPayment).split("\\.")[0] + ".00" + "</b></td></tr>";
                                    tbl += "<tr><td colspan='2'  align='right' style='border:1px solid black;'>New Dues</td><td align='right' style='border:1px solid black;'>" + String.valueOf(newDues).split("\\.")[0] + ".00" + "</td></tr>";
                                    // amountInWord comes from secondBillEntry, and "Only." is
                                    // appended right after it with no space.
                                    tbl += "<tr><td colspan='2'  align='left' colspan='2' style='border:1px solid black;'>In Word => " + amountInWord + "Only.</td></tr>";
                                    tbl += "</table>";

                                    tbl += "<table width='100%' style='font-family:Arial Narrow; font-size:11'><tr><td width='30%' align='center' valign='bottom'>____________<br>Paid By</td><td width='30%' align='center'  valign='bottom'></td><td width='30%' align='center'><div align='center'>Received By<br>_____________<br>" + Site.userName[0] + "</div></td></tr></table>";
                                    // The "single" layout shows one copy in HtmlViewerActivity,
                                    // passed through Site.HTML_CONTENT[0]; any other value goes to
                                    // receiptPrintVertical for two copies.
                                    printTable = "<table width='100%'><tr><td width='100%'>" + tbl + "</td></tr></table>";
                                    if (receiptPrintSide.equals("single")) {
                                        Site.HTML_CONTENT[0] = printTable;
                                        Intent intent = new Intent(ClaimbillActivity.this, HtmlViewerActivity.class);
                                        startActivity(intent);
                                    } else {
                                        receiptPrintVertical();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString );
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Checks whether a receipt_copy_vertically setting exists. If it does, printVertical reads its
     * value; if not, two copies of tbl are placed side by side in 50% columns.
     */
    private void receiptPrintVertical() {
        Site.HTML_CONTENT[0] = "";
        String queryString = "select * from app_setting where setting_name='receipt_copy_vertically'";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiCountRecord,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                if (obj.getString("found").equals("1")) {
                                    printVertical();
                                } else {
                                    printTable = "<table width='100%'><tr><td width='50%' style='padding-right:30px'>" + tbl + "</td><td width='50%' style='padding-left:30px'>" + tbl + "</td></tr></table>";
                                    Site.HTML_CONTENT[0] = printTable;
                                    Intent intent = new Intent(ClaimbillActivity.this, HtmlViewerActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * A value of "1" stacks the single-copy printTable twice with two line breaks between; any
     * other value places two copies side by side. print_vertical is static and keeps an earlier
     * value when no row comes back.
     */
    private void printVertical() {
        String queryString = "select value_txt from app_setting where setting_name='receipt_copy_vertically' order by id desc limit 1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiGetData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                if ((jsonArray != null) && (jsonArray.length() > 0)) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    print_vertical = jsonObject.getString("value_txt");
                                }
                                if (print_vertical.equals("1")) {
                                    printTable = printTable + "<br /><br />" + printTable;
                                } else {
                                    printTable = "<table width='100%'><tr><td width='50%' style='padding-right:30px'>" + tbl + "</td><td width='50%' style='padding-left:30px'>" + tbl + "</td></tr></table>";
                                }
                                Site.HTML_CONTENT[0] = printTable;
                                Intent intent = new Intent(ClaimbillActivity.this, HtmlViewerActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClaimbillActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("queryString", queryString);
                return params;
            }
        };
        MySingleton.getInstance(ClaimbillActivity.this).addToRequestQueue(stringRequest);
    }
}
