/*
 * Activity whose showPopupWindow is used as a helper by other screens. It inflates
 * activity_monthlist into a full-screen PopupWindow, posts the academic year, class id and
 * admission id to fetch unbilled months, and lists them through MonthHelper. On Select it writes
 * the checked ids, joined by ",", and names, joined by ", ", into txtMonthId and txtMonthName,
 * which it finds two levels above the calling view. The view fields belong to the popup that is
 * currently open, and each call reassigns them.
 */
package com.example.adminschool.monthselector;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Monthlist extends AppCompatActivity{

    View anchorView;
    View parentView;
    Button btnSelectMonth;
    Button btnCancel;
    ListView lvMonthlistDtl;
    TextView txtMonthId;
    TextView txtMonthName;
    ImageView windowClose;
    ImageButton btnSearch;
    PopupDialog popupDialog;

    public static final String apiUnbilledMahina = Server.project_server[0]+"api/BillingMahina/getUnbilledMonthIndividual.php";
    private static final String apiRunQuery = Server.project_server[0]+"includes/runQuery.php";

    /**
     * Precondition: view's grandparent must be a View that contains txtMonthId and txtMonthName,
     * or the cast or the later setText calls fail.
     */
    public void showPopupWindow(final View view, String acadYear, String classId, String admId) {

        //Create a View object yourself through inflater
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.activity_monthlist, null);

        anchorView = view;
        parentView = (View) view.getParent().getParent();
        txtMonthId = parentView.findViewById(R.id.txtMonthId);
        txtMonthName = parentView.findViewById(R.id.txtMonthName);
        windowClose = popupView.findViewById(R.id.window_close);
        btnSelectMonth = popupView.findViewById(R.id.btnSelectMonth);
        btnCancel = popupView.findViewById(R.id.btnCancel);
        lvMonthlistDtl = popupView.findViewById(R.id.lv);

        //Specify the length and width through constants
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        //Make Inactive Items Outside Of PopupWindow
        boolean focusable = true;

        //Create a window with our parameters
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        //Set the location of the window on the screen
        popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);

        //Initialize the elements of our window, install the handler

        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The list is filled later in the response callback and handed to MonthHelper, which
        // shares it.
        final ArrayList modelMonthlistArrayList = new ArrayList<ModelMonth>();
        modelMonthlistArrayList.clear();

        //::::::::::::::: Load Data Row Start From Here.................

        StringRequest monthRequest = new StringRequest(Request.Method.POST, apiUnbilledMahina,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getBoolean("success")){
                                JSONArray month = obj.getJSONArray("month");
                                // An empty array clears the adapter, so the ListView count is 0
                                // and Select writes empty strings.
                                if(month.length() > 0){
                                    for(int i=0; i< month.length(); i++) {
                                        JSONObject jsonObjData = month.getJSONObject(i);
                                        String id = jsonObjData.getString("id");
                                        String mahinaId = jsonObjData.getString("mahinaId");
                                        String mahina = jsonObjData.getString("mahina");

                                        // The row's id, not mahinaId, becomes the ModelMonth id
                                        // and so the value written to txtMonthId. Every month
                                        // starts unchecked.
                                        modelMonthlistArrayList.add(new ModelMonth(id, mahina, false));
                                    }
                                    MonthHelper adapter = new MonthHelper(popupView.getContext(), R.layout.monthformat, modelMonthlistArrayList);
                                    lvMonthlistDtl.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                    lvMonthlistDtl.setAdapter(adapter);
                                }else{
                                    lvMonthlistDtl.setAdapter(null);
                                }

                            }//Success End...

                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the popup stays open with no
                            // rows.
                            e.printStackTrace();

                        }
                    }//On Response End...

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();

                params.put("acad_year", acadYear);
                params.put("class_id", classId);
                params.put("adm_id", admId);
                return params;
            }
        };

        // The first attempt times out after 500 ms. There is one retry, and with a multiplier of 1
        // the timeout grows by 500 × 1, so the retry waits 1000 ms.
        monthRequest.setRetryPolicy(new DefaultRetryPolicy(500,
                1,
                1));
        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(monthRequest);

        //::::::::::::::: Load Data Row End Here.................
        btnSelectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strMonthId = "";
                String strMahinaName = "";

                    // A non-cancelable progress dialog covers the loop and is dismissed through
                    // popupDialog after the text views are written.
                    popupDialog = PopupDialog.getInstance(popupView.getContext());
                    PopupDialog
                            .getInstance(popupView.getContext())
                            .setStyle(Styles.PROGRESS)
                            .setProgressDialogTint(0)
                            .setCancelable(false)
                            .showDialog();

                // The check box state is read from the row views; a row off screen is built again
                // from ModelMonth, whose status the adapter keeps.
                for (int i = 0; i < lvMonthlistDtl.getCount(); i++) {
                    JSONObject jo = new JSONObject();
                    View v = getViewByPosition(i, lvMonthlistDtl);
                    TextView Id = v.findViewById(R.id.txtId);
                    TextView Mahina = v.findViewById(R.id.txtMahina);
                    CheckBox Status = v.findViewById(R.id.status);

                    if(Status.isChecked()){
                        // Checked rows are joined in list order: rows with ids 3 and 5 and names A
                        // and B give "3,5" and "A, B".
                        if(strMonthId.equals("")){
                            strMonthId = Id.getText().toString();
                        }else{
                            strMonthId = strMonthId + "," + Id.getText().toString();
                        }

                        if(strMahinaName.equals("")){
                            strMahinaName = Mahina.getText().toString();
                        }else{
                            strMahinaName = strMahinaName + ", " + Mahina.getText().toString();
                        }

                    }
                }
                // These are written even when nothing is checked, which clears any earlier
                // selection to "".
                txtMonthId.setText(strMonthId);
                txtMonthName.setText(strMahinaName);
                popupDialog.dismissDialog();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Returns the on-screen row for a visible position; for a position that is off screen it asks
     * the adapter for a freshly built row, which with MonthHelper shows the month's kept status.
     */
    public View getViewByPosition(int pos, ListView listView) {
        // Example: first visible 4 and three children give last 6. Position 5 maps to child 1,
        // while position 8 is built by the adapter.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // A null convertView is passed; MonthHelper inflates a new row in any case and
            // restores its check state from the model.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When started as an activity it only shows the layout; none of the popup's handlers or
        // requests are set up.
        setContentView(R.layout.activity_monthlist);
    }


}
