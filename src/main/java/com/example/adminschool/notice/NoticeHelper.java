/*
 * Adapter that turns each ModelNotice in a shared list into a list row with text fields, an
 * optional remote picture and edit, delete and upload buttons. getView fills the row, then wires
 * buttons that pass the row's shown values on through static Site arrays. The edit button opens
 * NoticeSetupFormWindow, which reads those arrays back, and the upload button starts the
 * noticeImage activity. Delete posts the row id to the server and, on success, clicks
 * NoticeActivity's search button. Pictures load off the main thread through ImageLoadTask, one
 * task per row that has a picture.
 */
package com.example.adminschool.notice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHelper  extends ArrayAdapter<ModelNotice> {
    private ArrayList<ModelNotice> modelNotice;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    /**
     * These are overwritten on every getView call. The handlers below read the text views captured
     * from their own row, so each button still acts on the row it belongs to.
     */
    ImageButton btnEdit, btnDelete, btnUpload;

    /**
     * Delete endpoint, built once from the first configured server base when the class loads.
     */
    private static final String apiNoticeDelete = Server.project_server[0] + "api/notice/delete.php";

    /**
     * The same layout id is the row layout inflated in getView. The list is kept so getView can
     * read items by position.
     */
    public NoticeHelper(@NonNull Context context, int textViewResourceId, ArrayList<ModelNotice> modelNotice) {
        super(context, textViewResourceId, modelNotice);
        this.modelNotice = modelNotice;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row holds
        // its own views and listeners.
        View rowView = mInflater.inflate(mViewResourceId, null);
        ModelNotice notice = modelNotice.get(position);
        rowView.setLongClickable(true);

        if (notice != null) {
            //Notice display
            TextView txtId = rowView.findViewById(R.id.txtID);
            TextView txtAcadYear = rowView.findViewById(R.id.txtAcadYear);
            TextView txtDate = rowView.findViewById(R.id.txtDate);
            TextView txtNoticeTo = rowView.findViewById(R.id.txtNoticeTo);
            TextView txtSubject = rowView.findViewById(R.id.txtSubject);
            TextView txtDescription = rowView.findViewById(R.id.txtDescription);
            TextView txtStatus = rowView.findViewById(R.id.txtStatus);
            TextView txtNoticeImagePath = rowView.findViewById(R.id.txtNoticeImagePath);
            ImageView noticeImage = rowView.findViewById(R.id.noticeImage);
            LinearLayout fftl = rowView.findViewById(R.id.fftl);

            //Set Text
            if (notice.getId() != null) {
                // A null field leaves the matching view with whatever text the layout gives it.
                txtId.setText(notice.getId());
            }
            if (notice.getAcad_year() != null) {
                txtAcadYear.setText(notice.getAcad_year());
            }
            if (notice.getNotice_date_bs() != null) {
                txtDate.setText(notice.getNotice_date_bs());
            }
            if (notice.getNoticeto() != null) {
                txtNoticeTo.setText(notice.getNoticeto());
            }
            if (notice.getSubject() != null) {
                txtSubject.setText(notice.getSubject());
            }
            if (notice.getDescription() != null) {
                txtDescription.setText(notice.getDescription());
            }
            if (notice.getImage_path() != null) {
                txtNoticeImagePath.setText(notice.getImage_path());
            }
            if (notice.getStatus() != null) {
                // Any status other than "1", such as "0", shows as Passive.
                if (notice.getStatus().equals("1")) {
                    txtStatus.setText("Active");
                }else {
                    txtStatus.setText("Passive");
                }

            }

            // Java null, the text "null" and the empty string all count as having no picture. The
            // path text itself is not used to build the URL.
            if (notice.getImage_path() != null && !"null".equals(notice.getImage_path()) && ! notice.getImage_path().equals("")) {

                // The URL is derived from the id, so id "12" loads uploads/notice/12.jpg from the
                // first server base.
                String url = Server.project_server[0] + "uploads/notice/" + notice.getId() + ".jpg";
                ImageLoadTask task = new ImageLoadTask(url, noticeImage);
                task.execute();
            }
            else {
                // With no picture, the whole picture container is hidden rather than left empty.
                fftl.setVisibility(View.GONE);
            }

            // Edit click
            btnEdit = rowView.findViewById(R.id.btnEdit);
            btnDelete = rowView.findViewById(R.id.btnDelete);
            btnUpload = rowView.findViewById(R.id.btnUpload);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Values come from the row's text views, not from the model, so the form sees
                    // exactly what the row shows. The id fills both Site.id and Site.notice_no.
                    Site.id[0] = txtId.getText().toString();
                    Site.acadYear[0] = txtAcadYear.getText().toString();
                    Site.notice_no[0] = txtId.getText().toString();
                    Site.notice_to[0] = txtNoticeTo.getText().toString();
                    Site.noticeto[0] = txtNoticeTo.getText().toString();
                    Site.subject[0] = txtSubject.getText().toString();
                    Site.notice_date_bs[0] = txtDate.getText().toString();
                    Site.description[0] = txtDescription.getText().toString();
                    Site.notice_image_path[0] = txtNoticeImagePath.getText().toString();

                    // Turns the shown label back into the stored code: "Active" becomes "1" and
                    // anything else becomes "0".
                    if (txtStatus.getText().toString().equals("Active")){
                        Site.status[0] = "1";
                    } else {
                        Site.status[0] = "0";
                    }

                    //Open Popup NoticeSetupFormWindow
                    NoticeSetupFormWindow noticeSetupFormWindow = new NoticeSetupFormWindow();
                    // The popup reads the Site arrays set above, so they must be written before
                    // this call.
                    noticeSetupFormWindow.showPopupWindow(view);
                }
            });
            /*END of Edit */

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Delete entry");
                    alertDialog.setMessage("Are you sure you want to delete?");

                    //Remove Row
                    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Runs only after the user confirms; the negative button just closes the
                        // dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject jsonBody = new JSONObject();
                            try {
                                jsonBody.put("id",txtId.getText().toString());
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            // The JSON text, for example {"id":"12"}, is sent as a form field
                            // named notices, not as the raw request body.
                            final String notices = jsonBody.toString();

                            RequestQueue queue = Volley.newRequestQueue(getContext().getApplicationContext());

                            StringRequest request = new StringRequest(Request.Method.POST, apiNoticeDelete, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("success")) {
                                            // Tapping the search button from code runs its handler
                                            // again after the server removes the row. A false
                                            // success or an unparseable reply changes nothing.
                                            NoticeActivity.btnSearch.callOnClick();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network errors and timeouts only show a short toast, and the
                                    // row stays in the list.
                                    Toast.makeText(getContext().getApplicationContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                                }
                            }){
                                @Nullable
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("notices",notices);
                                    return params;
                                }
                            };
                            // Uses a 500 ms initial timeout with Volley's default retry count and
                            // backoff multiplier.
                            request.setRetryPolicy(new DefaultRetryPolicy(500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(request);
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // close dialog
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                }

            });

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Set Notice value
                    Site.id[0] = txtId.getText().toString();
                    // Only the fields the upload screen needs are copied here. The other Site
                    // values keep whatever an earlier edit or upload set.
                    Site.notice_no[0] = txtId.getText().toString();
                    Site.subject[0] = txtSubject.getText().toString();
                    Site.notice_date_bs[0] = txtDate.getText().toString();
                    Site.notice_image_path[0] = txtNoticeImagePath.getText().toString();
                    //open noticeImage Activity
                    Intent shift = new Intent(getContext().getApplicationContext(), noticeImage.class);
                    getContext().startActivity(shift);
                }
            });
        }

        return rowView;
    }

    /**
     * Downloads and decodes one picture on a background thread, then puts it into the given
     * ImageView on the main thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        /**
         * Any failure, such as a bad URL or a network error, returns null, and BitmapFactory also
         * returns null for data it cannot decode. The stream is closed by try-with-resources.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL urlConnection = new URL(url);
                try (InputStream input = urlConnection.openStream()) {
                    return BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null result clears the ImageView.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }
}
