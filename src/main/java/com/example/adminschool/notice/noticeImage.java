/*
 * Lets a user view, replace and upload the image attached to one notice. On start it fills the id,
 * date and subject labels from the shared Site arrays. When a stored image path exists, it
 * downloads that image in the background into the image view. Browse opens the gallery, and the
 * result callback decodes the chosen picture into the bitmap field, shrinking it when its
 * full-quality JPEG is over 1024 KB. Upload posts that bitmap as Base64 to the upload endpoint. On
 * a "success" reply it waits five seconds, records the new path with an update statement through
 * fireQuery, and closes.
 */
package com.example.adminschool.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class noticeImage extends AppCompatActivity {

    Uri filepath;
    /**
     * Holds the picked image, possibly already resized. Upload refuses to start while it is still
     * null.
     */
    Bitmap bitmap;
    Button btnBrowse, btnUpload;
    ImageView imageView;
    TextView txtId, txtDateBs, txtSubject, txtImagePath;
    PopupDialog popupDialog;
    private final static String apiRunQuery = Server.project_server[0] + "includes/runQuery.php";
    ImageView windowClose;
    Handler handler = new Handler();
    /**
     * Read when the activity object is constructed, so NoticeActivity's static button must already
     * be set. fireQuery clicks it after a successful path update to re-run that screen's search.
     */
    View parentViewSearchBtn = NoticeActivity.btnSearch;
    /**
     * Set to 1 when an upload request is built, and back to 0 when the server rejects it or the
     * request fails.
     */
    Integer imageuploadedflag;

    public static final String uploadURL = Server.project_server[0] + "includes/uploadToServer.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_image);

        txtDateBs = (TextView)findViewById(R.id.txtDateBs);
        txtId = (TextView)findViewById(R.id.txtId);
        txtSubject = (TextView)findViewById(R.id.txtSubject);
        txtImagePath = (TextView)findViewById(R.id.txtImagePath);

        txtId.setText(Site.id[0]);
        txtDateBs.setText(Site.notice_date_bs[0]);
        txtSubject.setText(Site.subject[0]);

        imageView = (ImageView)findViewById(R.id.imageView);

        // A stored path of the literal text "null", or an empty one, counts as no image. Otherwise
        // the path is appended to the server base URL and fetched.
        if(!Site.notice_image_path[0].equals("null") && !Site.notice_image_path[0].equals("") && !Site.notice_image_path[0].equals(null)) {
            ImageLoadTask task = new ImageLoadTask(Server.project_server[0] + Site.notice_image_path[0], imageView);
            task.execute();
        }

        // Registered in onCreate, before the activity is started, as the result API requires.
        // Browse is what launches it.
        final ActivityResultLauncher <Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
               int resultCode = result.getResultCode();
               Intent data = result.getData();
               // A cancelled pick or a result without data leaves the previous bitmap and preview
               // untouched.
               if(resultCode == RESULT_OK && data != null){
                   filepath = data.getData();
                   try {
                       Uri selectedImage = data.getData();
                       bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                       ByteArrayOutputStream stream = new ByteArrayOutputStream();
                       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                       // This is the size in KB of the picture re-encoded as quality-100 JPEG. For
                       // example, 2,500,000 bytes gives 2441, which is over 1024, so the image is
                       // redrawn onto an 800x600 canvas.
                       int originalSize = stream.toByteArray().length / 1024;
                       if (originalSize > 1024) {
                           // resize recycles the bitmap it is given, so the field must be replaced
                           // by its return value in this same step.
                           bitmap = resize(bitmap, 800, 600);
                       }
                       imageView.setImageBitmap(bitmap);

                   } catch (Exception e) {
                       // Any decode or resize failure is reported with a toast, and the bitmap
                       // field keeps whatever it held before.
                       e.printStackTrace();
                       Toast.makeText(noticeImage.this, "Fail to load image !!!", Toast.LENGTH_SHORT).show();
                   }
               }
            }
        });

        windowClose = (ImageView)findViewById(R.id.window_close);
        windowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBrowse = (Button)findViewById(R.id.btnBrowse);
        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external image content URI asks the gallery for a single
                // image.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activityResultLauncher.launch(intent);
            }
        });

        btnUpload = (Button)findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bitmap != null) {
                    // Kept in a field so the response and error listeners can dismiss the progress
                    // dialog.
                    popupDialog = PopupDialog.getInstance(noticeImage.this);
                    PopupDialog.getInstance(noticeImage.this)
                            .setStyle(Styles.PROGRESS)
                            .setProgressDialogTint(100)
                            .setCancelable(false)
                            .showDialog();

                    // JPEG compression and Base64 encoding of a full-size bitmap run on a worker
                    // thread. Volley still delivers the listeners below on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            final String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                            imageuploadedflag = 1;
                            StringRequest request = new StringRequest(Request.Method.POST, uploadURL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    popupDialog.dismissDialog();
                                    // Only the exact body "success" counts as uploaded. Any other
                                    // text is handled as a failure.
                                    if (s.equals("success")) {
                                        Site.fireQuery[0] = "1";
                                        Toast.makeText(getApplicationContext(), "Image Uploaded Successfully !!!", Toast.LENGTH_SHORT).show();
                                        // After 5000 ms it builds the stored path from the id. For
                                        // id 42 this gives the path uploads/notice/42.jpg and the
                                        // statement: update notice set
                                        // image_path='uploads/notice/42.jpg' where id=42.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String imagePath = "uploads/notice/" + txtId.getText().toString() + ".jpg";
                                                String query = "update notice set image_path='" + imagePath + "' where id=" + txtId.getText().toString();
                                                fireQuery(query);
                                                // The activity is finished right after the update is
                                                // queued. fireQuery's success listener also calls
                                                // finish.
                                                finish();
                                            }
                                        }, 5000);
                                    } else {
                                        imageuploadedflag = 0;
                                        Toast.makeText(getApplicationContext(), "Fail to upload image !!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    popupDialog.dismissDialog();
                                    imageuploadedflag = 0;
                                    Toast.makeText(getApplicationContext(), volleyError.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    // A failed request marks the path label so the user sees the
                                    // upload did not happen.
                                    txtImagePath.setText("Invalid File");
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("image", encodedImage);
                                    map.put("id", txtId.getText().toString());
                                    map.put("category", "notice");
                                    return map;
                                }
                            };

                            // Allows each attempt 30 seconds, with Volley's default retry count
                            // and backoff, because the Base64 body of a full-quality image can be
                            // large.
                            int socketTimeout = 30000;
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            request.setRetryPolicy(policy);
                            requestQueue.add(request);
                        }
                    });
                    thread.start();
                }
                else{
                    Toast.makeText(noticeImage.this, "Please choose a File First....", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts a raw SQL string as the queryString form field to the runQuery endpoint. Only a JSON
     * reply with success true refreshes the notice list, by clicking its search button, and
     * finishes this activity. A reply that is not JSON is only printed, and a network error shows
     * a toast.
     */
    private void fireQuery(final String queryString) {
        RequestQueue requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, apiRunQuery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        parentViewSearchBtn.callOnClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(noticeImage.this.getApplicationContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("queryString", queryString);
                return map;
            }
        };

        // Each attempt gets a 500 ms timeout, with the default retries and backoff.
        int socketTimeout = 500;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Scales the source so its width equals newWidth and centres it vertically on a fixed newWidth
     * x newHeight canvas. A 1600x900 source gives scale 0.5, a drawn height of 450 and an offset
     * of 75, leaving transparent bands above and below. A taller source gets a negative offset and
     * is cropped evenly at top and bottom. The source is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap resize(Bitmap bm, int newWidth, int newHeight) {
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resizedBitmap);
        float scale = (float) newWidth / bm.getWidth();

        // Scale to the target width and centre vertically
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postTranslate(0, (newHeight - bm.getHeight() * scale) / 2.0f);
        // preScale puts the scale before the translation in the matrix, so points are scaled first
        // and then shifted by the offset computed for the scaled height.
        scaleMatrix.preScale(scale, scale);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, scaleMatrix, paint);
        bm.recycle();
        return resizedBitmap;
    }

    /**
     * Downloads and decodes the image at a URL off the main thread, then sets it on the given
     * view. On any exception it shows the exception message in a toast and passes null on.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL urlConnection = new URL(url);
                // try-with-resources closes the connection stream even when decoding throws.
                try (InputStream in = urlConnection.openStream()) {
                    return BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result, from a failed download or undecodable data, clears the image view.
            imageView.setImageBitmap(result);
        }

    }
}
