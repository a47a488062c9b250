/*
 * Shows journal voucher rows in a ListView; each row holds an account alias, its looked-up
 * description, a narration and debit and credit amounts. getView inflates a fresh row per
 * position, fills it from the list, and then attaches watchers that replace the list entry with
 * the row's five values on every edit, so the list, not the widgets, holds the data. Enter in an
 * alias field posts the alias to the endpoint and writes the returned description into the row,
 * which a watcher records. Add appends a blank row and rebuilds the adapter; delete removes one by
 * position.
 */
package com.example.adminschool.accountmgnt;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.accountmgnt.journal.JournalVoucherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ModelAcDescription> list;

    /**
     * Holds the row most recently inflated by getView; each call overwrites it.
     */
    private View currentView;

    public JournalListAdapter(Context context, ArrayList<ModelAcDescription> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the ModelAcDescription stored at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reassigned on every getView call.
     */
    LayoutInflater mInflater;


    /**
     * Description view of the most recently inflated row, used by addKeyListener; it stays null
     * until getView has run.
     */
    TextView lastAcDescription;

    /**
     * ac_description and alias_name are shared by all rows: they hold the last lookup result and
     * the last alias text typed into any row.
     */
    String ac_description;
    String alias_name;

    /**
     * Built once when the class loads, from whatever Server.project_server[0] holds at that
     * moment; later changes to that slot don't alter this URL.
     */
    private static final String apiAccountDetails = Server.project_server[0] + "api/adm/getAccountdetailsUsingAliasname.php";

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh holder and a freshly inflated row on every call; the recycled view passed in is
        // never reused, so row state lives in the list, which fills each new row below.
        final ViewHolder holder = new ViewHolder();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = mInflater.inflate(R.layout.journal_adapter_table, null);

        holder.aliasName = (EditText) currentView.findViewById(R.id.alias_name);
        lastAcDescription = (TextView) currentView.findViewById(R.id.ac_description);
        // Each widget is tagged with its position so that the listeners below can find which list
        // entry to replace.
        holder.aliasName.setTag(position);

        holder.acDescription = (TextView) currentView.findViewById(R.id.ac_description);

        holder.narration = (EditText) currentView.findViewById(R.id.ac_narration);
        holder.narration.setTag(position);

        holder.debit = (EditText) currentView.findViewById(R.id.debit);
        holder.debit.setTag(position);

        holder.credit = (EditText) currentView.findViewById(R.id.credit);
        holder.credit.setTag(position);

        holder.add = (ImageButton) currentView.findViewById(R.id.add);
        holder.add.setTag(position);

        holder.delete = (ImageButton) currentView.findViewById(R.id.delete);
        holder.delete.setTag(position);

        // The row is filled before any watcher is attached, so these setText calls don't write
        // back into the list.
        ModelAcDescription row = list.get(position);
        holder.aliasName.setText(row.getAlias());
        holder.acDescription.setText(row.getDescription());
        holder.narration.setText(row.getNarration());
        holder.debit.setText(row.getDebit());
        holder.credit.setText(row.getCredit());

        currentView.setTag(holder);

        // look up the account description for the entered alias name
        holder.aliasName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                // Only Enter is consumed, and the lookup runs on its key-down alone.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // The reply fills the description view of this row.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, apiAccountDetails, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");
                                if (success){
                                    ac_description = jsonObject.getString("acdescription");
                                    // Setting the description fires rowWatcher below, which stores
                                    // it in this row's list entry. A reply with success false
                                    // leaves the description unchanged, and a reply lacking
                                    // "success" or "acdescription" only prints the JSONException.
                                    holder.acDescription.setText(ac_description);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error only shows a short toast; the description
                            // stays as it was.
                            Toast.makeText(context.getApplicationContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Volley calls getParams when it builds the request body, so the alias
                            // is read at send time, not at the key press.
                            Map<String,String> params = new HashMap<>();
                            // Sends this row's alias.
                            params.put("alias_name", holder.aliasName.getText().toString());
                            return params;
                        }
                    };
                    MySingleton.getInstance(context).addToRequestQueue(stringRequest);
                }
                // Returning true for Enter on both key-down and key-up keeps the key from reaching
                // the EditText, so no newline or editor action follows.
                return i == KeyEvent.KEYCODE_ENTER;
            }
        });

        holder.aliasName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the alias text into the shared field that addKeyListener's lookup sends.
                alias_name = holder.aliasName.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The tag set in getView gives the list index; the new entry takes every field of
                // this row, so an alias edit keeps the row's description, narration and amounts.
                int pos = (Integer) holder.aliasName.getTag();

                TextView acDescription = holder.acDescription;
                EditText narration = holder.narration;
                EditText debit = holder.debit;
                EditText credit = holder.credit;
                EditText aliasName = holder.aliasName;

                String strAliasName = aliasName.getText().toString();
                String strAcNarration = narration.getText().toString();
                String strDebit = debit.getText().toString();
                String strCredit = credit.getText().toString();

                list.set(pos, new ModelAcDescription(strAliasName,acDescription.getText().toString(),strAcNarration,strDebit, strCredit));
            }
        });
        holder.narration.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged already sees the updated text, so storing here records the same
                // values that afterTextChanged would.
                int pos = (Integer) holder.narration.getTag();

                TextView acDescription = holder.acDescription;
                EditText acNarration = holder.narration;
                EditText debit = holder.debit;
                EditText credit = holder.credit;
                EditText aliasName = holder.aliasName;

                String strAliasName = aliasName.getText().toString();
                String strAcDescription = acDescription.getText().toString();
                String strAcNarration = acNarration.getText().toString();
                String strDebit = debit.getText().toString();
                String strCredit = credit.getText().toString();

                list.set(pos, new ModelAcDescription(strAliasName,strAcDescription,strAcNarration,strDebit, strCredit));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // the looked-up description and the amounts are stored in the list as they change too
        TextWatcher rowWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All views of a row carry the same position tag, so the debit field's tag
                // identifies the entry for changes to any of the three watched views.
                list.set((Integer) holder.debit.getTag(), new ModelAcDescription(holder.aliasName.getText().toString(), holder.acDescription.getText().toString(),
                        holder.narration.getText().toString(), holder.debit.getText().toString(), holder.credit.getText().toString()));
            }
        };
        holder.acDescription.addTextChangedListener(rowWatcher);
        holder.debit.addTextChangedListener(rowWatcher);
        holder.credit.addTextChangedListener(rowWatcher);

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the journal list view lives five levels above the add button
                View linearLayout = (View) view.getParent().getParent().getParent().getParent().getParent();

                ListView listView = (ListView) linearLayout.findViewById(R.id.journal_listview);
                JSONArray array = new JSONArray();
                /******** Adding items to JSON ************/
                JSONObject obj;
                // Rows scrolled off screen are rebuilt through the adapter, so their values come
                // from the list rather than from the visible widgets.
                for (int j = 0; j < listView.getCount(); j++) {
                    obj = new JSONObject();
                    // Each row's five values are copied into one JSON object and appended to array
                    // in list order.
                    View v = getViewByPosition(j, listView);

                    EditText aliasName = v.findViewById(R.id.alias_name);
                    TextView acDescription = v.findViewById(R.id.ac_description);
                    EditText narration = v.findViewById(R.id.ac_narration);
                    EditText debit = v.findViewById(R.id.debit);
                    EditText credit  = v.findViewById(R.id.credit);

                    String strAliasName = aliasName.getText().toString();
                    String strAcDescription = acDescription.getText().toString();
                    String strAcNarration = narration.getText().toString();
                    String strDebit = debit.getText().toString();
                    String strCredit = credit.getText().toString();

                    try {


                        obj.put("alias_name", strAliasName);
                        obj.put("ac_description", strAcDescription);
                        obj.put("ac_narration", strAcNarration);
                        obj.put("ac_debit", strDebit);
                        obj.put("ac_credit", strCredit);
                        array.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                // A blank entry of five empty strings is appended to the activity's static list. A
                // new adapter over that list makes the ListView redraw every row, the new one
                // included, from the stored values.
                JournalVoucherActivity.acDescriptions.add(new ModelAcDescription("","","","",""));

                listView.setAdapter(new JournalListAdapter(context, JournalVoucherActivity.acDescriptions));
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the position this row was built for. list.remove(int) shifts later
                // entries down by one, and notifyDataSetChanged redraws the rows so that their
                // tags match the new positions; deleting position 1 of 3, for example, moves the
                // old position 2 to 1.
                int pos = (Integer) view.getTag();

                list.remove(pos);

                notifyDataSetChanged();
            }
        });
        return currentView;
    }

    /**
     * Example: with first visible position 3 and 5 children the last visible is 7, so pos 5 is
     * child 2, while pos 9 is built fresh by the adapter's getView with no recycled view, which
     * fills it from the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Attaches the same Enter lookup to lastAcDescription, the description view of the last inflated
     * row; it has no effect until getView has run at least once.
     */
    public void addKeyListener(){
        // look up the account description for the entered alias name
        lastAcDescription.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, apiAccountDetails, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");
                                if (success){
                                    ac_description = jsonObject.getString("acdescription");
                                    lastAcDescription.setText(ac_description);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(context.getApplicationContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> params = new HashMap<>();
                            // Unlike the per-row lookup, this sends the shared alias_name, the
                            // text most recently typed into any row's alias field, and the reply
                            // lands in lastAcDescription.
                            params.put("alias_name", alias_name);
                            return params;
                        }
                    };
                    MySingleton.getInstance(context).addToRequestQueue(stringRequest);
                }
                return i == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /**
     * Per-row widget references, created anew in each getView call and captured by that row's
     * listeners.
     */
    private class ViewHolder {

        EditText aliasName;
        TextView acDescription;
        EditText narration;
        EditText debit;
        EditText credit;
        ImageButton add;
        ImageButton delete;
    }

}
