/*
 * Shows the notice list. onCreate fills the header from the login preferences and the Site images,
 * wires the reload and add buttons, then calls loadNotices. loadNotices posts a SQL query to
 * getData.php through the shared Volley queue. When the reply arrives it clears and refills two
 * static lists, sets the row counters and gives the ListView a new adapter. The static fields are
 * package-visible, so their contents outlive one instance of the screen and change on every
 * reload.
 */
package com.example.adminschool.notice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notice screen: lists the notices through NoticeHelper. btnSearch reloads the list (the
 * setup form, the row's delete and the image screen click it after a change); the add button
 * opens NoticeSetupFormWindow for a new notice.
 */
public class NoticeActivity extends AppCompatActivity {
    /**
     * Reassigned in each onCreate, so it holds the button of the latest instance of this screen.
     */
    public static Button btnSearch;
    /**
     * Both are set to the number of loaded notices after every parsed reply; nothing in this file
     * reads them.
     */
    static int row_no, indexId;
    /**
     * Filled with the same objects in the same order. Both are cleared before the success flag is
     * checked, so a reply reporting failure leaves them empty.
     */
    static ArrayList<ModelNotice> noticeArrayList = new ArrayList<>(), noticeArrayLists = new ArrayList<>();
    ListView lvNotice;
    ImageButton btnAdd;
    SharedPreferences pref;
    /**
     * Built once at class load from the first server entry.
     */
    private static final String apiGetData = Server.project_server[0] + "includes/getData.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // A key missing from these preferences gives null, both for the header texts and for the
        // new notice's academic year.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);

        ImageView schoolLogo = (ImageView) findViewById(R.id.schoolLogo);
        ImageView imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
        ImageView imageViewThreeDot = (ImageView) findViewById(R.id.imageViewThreeDot);
        imageViewUser.setImageBitmap(Site.bimage);
        schoolLogo.setImageBitmap(Site.logoImage);
        // The overflow menu icon is hidden on this screen.
        imageViewThreeDot.setVisibility(View.GONE);

        TextView schoolName = (TextView) findViewById(R.id.schoolName);
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        schoolName.setText(pref.getString("orgName", null));
        txtUserName.setText(pref.getString("userName", null));
        txtPageTitle.setText("Notice");

        lvNotice = (ListView) findViewById(R.id.lvNotice);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotices();
            }
        });

        btnAdd = (ImageButton) findViewById(R.id.btnAddNotice);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new notice: no id, this year, every other notice value blank
                Site.id[0] = "";
                // Unlike the other values, this is not blank: a new notice starts in the signed-in
                // academic year, or null if gAcadYear was never stored.
                Site.acadYear[0] = pref.getString("gAcadYear", null);
                Site.notice_no[0] = "";
                Site.notice_to[0] = "";
                Site.noticeto[0] = "";
                Site.subject[0] = "";
                Site.notice_date_bs[0] = "";
                Site.description[0] = "";
                Site.notice_image_path[0] = "";
                Site.status[0] = "";
                new NoticeSetupFormWindow().showPopupWindow(view);
            }
        });

        // First load. The list stays empty until the reply arrives; if the request fails it stays
        // empty and a toast is shown.
        loadNotices();
    }

    private void loadNotices() {
        // The left join keeps notices whose notice_to matches no target row. Rows come back in
        // ascending id order.
        final String queryString = "select n.id, n.acad_year, n.notice_no, n.notice_to, t.notice_to as noticeto, n.subject, n.description, n.notice_date_bs, n.status, n.image_path from notice n left join notice_to t on t.id = n.notice_to order by n.id";
        StringRequest request = new StringRequest(Request.Method.POST, apiGetData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    noticeArrayList.clear();
                    noticeArrayLists.clear();
                    // With success false the loop is skipped, but the adapter below is still
                    // replaced, so the screen shows no rows.
                    if (obj.getBoolean("success")) {
                        JSONArray data = obj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject row = data.getJSONObject(i);
                            // getString throws JSONException for a missing column. That ends the
                            // loop before the adapter is set, so the static lists keep the rows
                            // added so far while the screen keeps its old rows.
                            ModelNotice notice = new ModelNotice(row.getString("id"), row.getString("acad_year"), row.getString("notice_no"),
                                    row.getString("notice_to"), row.getString("noticeto"), row.getString("subject"), row.getString("description"),
                                    row.getString("notice_date_bs"), row.getString("status"), row.getString("image_path"));
                            noticeArrayList.add(notice);
                            noticeArrayLists.add(notice);
                        }
                    }
                    // For example, a reply with 12 rows sets both counters to 12, and a reply with
                    // success false sets them to 0.
                    row_no = noticeArrayList.size();
                    indexId = row_no;
                    // The adapter gets a copy: the setup form appends to noticeArrayList before it
                    // reloads, and a ListView whose list grows unannounced throws on its next layout.
                    lvNotice.setAdapter(new NoticeHelper(NoticeActivity.this, R.layout.notice_format, new ArrayList<>(noticeArrayList)));
                } catch (JSONException e) {
                    // A malformed reply is only logged; the user sees no message and the rows on
                    // screen stay as they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the lists, the counters and the rows on screen are
                // left unchanged.
                Toast.makeText(NoticeActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The whole query goes as the POST form field queryString; Volley calls getParams
                // when it builds the request body.
                params.put("queryString", queryString);
                return params;
            }
        };
        // The call returns at once; Volley runs the listeners later on the main thread.
        MySingleton.getInstance(NoticeActivity.this).addToRequestQueue(request);
    }
}
