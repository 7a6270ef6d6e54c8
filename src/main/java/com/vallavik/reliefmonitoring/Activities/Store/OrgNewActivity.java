/*
 * Lets a logged-in user create an organization. onCreate reads the stored user id and token, wires
 * up the form, and at once requests the list of industry types; that list comes back to onSuccess
 * under tag "27" and fills the type spinner behind a placeholder entry. Picking and cropping an
 * image stores its Uri in imageUri. On submit, the form is checked and then sent either as a
 * multipart OkHttp upload on a worker thread (with an image) or as a NetworkManager form post
 * tagged "1" (without one). Either success clears preferences and sends the user back to
 * LoginActivity, as the back key and the toolbar arrow also do.
 */
package com.vallavik.reliefmonitoring.Activities.Store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavik.reliefmonitoring.Activities.General.LoginActivity;
import com.vallavik.reliefmonitoring.Model.OrgTypeModel;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ResponseListner so that NetworkManager results for both the type list and the
 * image-free submit arrive in onSuccess or onFailure, told apart only by the tag string passed
 * with each request.
 */
public class OrgNewActivity extends AppCompatActivity implements ResponseListner {
    /**
     * industryId stays null until a real type is picked; the listener sets it together with
     * industryName, and submit checks only industryName.
     */
    String userId, userToken,industryId;
    EditText nameEdit, descriptionEdit;
    TextView imageAttachText;
    ImageView logoImage;
    Button submitButton;
    /**
     * Index 0 is a placeholder with no id, so list positions match spinner positions one to one.
     */
    ArrayList<OrgTypeModel> orgTypes;
    Spinner typeSpinner;
    /**
     * Stays null until a crop succeeds; submit turns it into a string to choose between the two
     * submit paths.
     */
    Uri imageUri;
    String[] permissions, writePermissions;
    private ProgressDialog dialog;
    /**
     * Empty means no type is chosen; picking the placeholder again resets it to empty.
     */
    String industryName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView arrow = findViewById(R.id.arrow);
        arrow.setVisibility(View.VISIBLE);
        // The arrow works as a logout: clearing all preferences drops the stored id and token
        // before LoginActivity opens, and finish closes this screen.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.clear();
                Intent intent = new Intent(OrgNewActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("New Organization");
        // Read once here and reused by every request this screen sends.
        userId = PrefsManager.read("UserId", "");
        userToken = PrefsManager.read("UserToken", "");
        permissions = new String[]{CAMERA, WRITE_EXTERNAL_STORAGE};
        writePermissions = new String[]{WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        // One spinner dialog is shared by all requests; making it non-cancelable stops the back
        // key from dismissing it while a request is pending.
        dialog = new ProgressDialog(this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        nameEdit = findViewById(R.id.nameET);
        descriptionEdit = findViewById(R.id.descriptionET);
        imageAttachText = findViewById(R.id.imageAttachBtn);
        logoImage = findViewById(R.id.logoImageView);
        submitButton = findViewById(R.id.submitBtn);
        typeSpinner = findViewById(R.id.typeSpinner);

        // Until the type list arrives the spinner holds only this entry, so only position 0 can be
        // selected and the orgTypes lookup below is not reached while the list is null.
        String[] select_type = {"Select Type"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, select_type);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(dataAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Guarded because getSelectedView may return null.
                TextView textView = (TextView) typeSpinner.getSelectedView();
                if (textView != null) textView.setTextColor(getResources().getColor(R.color.darkGrey));
                if (i==0){
                    // position 0 is the "Select Type" placeholder, so no type is chosen
                    industryName = "";
                }else {
                    // Position i indexes orgTypes directly because the adapter is built from that
                    // list with the placeholder at 0; for example, picking the first server entry
                    // gives i=1, which is the element parsed from data[0].
                    industryId = orgTypes.get(i).id;
                    industryName = orgTypes.get(i).industry;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        imageAttachText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cropper runs as a separate activity, and its result comes back through
                // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(OrgNewActivity.this);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no image picked, imageUri is null and String.valueOf gives "null", which
                // the image check below treats as no image.
                String imgUri = String.valueOf(imageUri);
                // The checks run in order and stop at the first failure, so only one error shows
                // per tap; a field fails only when its text is exactly the empty string.
                if (nameEdit.getText().toString().equals("")) {
                    nameEdit.setError("Name is *mandatory");
                } else if (descriptionEdit.getText().toString().equals("")) {
                    descriptionEdit.setError("Description is *mandatory");
                } else if (industryName.equals("Select Type")||industryName.equals("null")||industryName.equals("")) {
                    Utilss.showErrorDialog(OrgNewActivity.this, "Please Select Organization Type");
                } else if (imgUri.equals("")||imgUri.equals("null")) {
                    submitOrgWithOutImage();
                }else {
                    submitOrgWithImage();
                }
            }
        });
        // The type request starts each time the screen is created, and its result lands in
        // onSuccess under tag "27".
        orgTypeList();
    }

    /**
     * Posts process ALL_INDUSTRIES; the "27" tag passed with it is what onSuccess matches to route
     * the reply to the spinner-filling branch.
     */
    private void orgTypeList() {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "ALL_INDUSTRIES");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        // The NetworkManager instance is not kept; it gets this activity as its listener, and
        // results arrive only through the callbacks.
        new NetworkManager(OrgNewActivity.this, this, "27", Constant.HomeUrl, params, userToken);
    }

    /**
     * The upload runs on a new thread because OkHttp's execute blocks; any dialog built from the
     * result is posted back to the main thread.
     */
    private void submitOrgWithImage() {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Uri path is used as a local file path, so this upload expects the crop
                // result to be a file Uri.
                File file = new File(imageUri.getPath());
                String filePath = file.getAbsolutePath();
                // Keeps the text after the last slash, so a/b/logo.jpg gives logo.jpg, which is
                // sent as the filename of the file part.
                String justName = filePath.substring(filePath.lastIndexOf("/") + 1);

                // A new client is built for each upload with 100-second connect, read and write
                // timeouts; OkHttp rejects a protocol list that lacks HTTP_1_1.
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                List<Protocol> protocolList = new ArrayList<>();
                protocolList.add(Protocol.HTTP_1_1);
                protocolList.add(Protocol.HTTP_2);
                b.protocols(protocolList);
                b.connectTimeout(100, TimeUnit.SECONDS);
                b.readTimeout(100, TimeUnit.SECONDS);
                b.writeTimeout(100, TimeUnit.SECONDS);
                OkHttpClient client = b.build();

                MediaType MEDIA_TYPE = MediaType.parse("multipart/mixed");
                RequestBody fileBody = RequestBody.create(MEDIA_TYPE, file);

                // Sends the same fields as submitOrgWithOutImage plus the file part and a type
                // field; industryId and the two text fields are read when the thread runs, not
                // when submit was tapped.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("type", "multipart/mixed")
                        .addFormDataPart("file", justName, fileBody)
                        .addFormDataPart("process", "ADD_ORG")
                        .addFormDataPart("userid", userId)
                        .addFormDataPart("plattype", Constant.plattype)
                        .addFormDataPart("orgindustryid", industryId)
                        .addFormDataPart("orgname", nameEdit.getText().toString())
                        .addFormDataPart("orgdesc", descriptionEdit.getText().toString())
                        .addFormDataPart("subemail", PrefsManager.read("UserNumber", ""))
                        .build();
                // The token goes in the x-access-token header, as NetworkManager receives it for
                // the other requests.
                Request request = new Request.Builder()
                        .url(Constant.HomeUrl)
                        .post(requestBody)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("x-access-token", userToken)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // Any non-2xx status closes the response and becomes an IOException, so the
                    // catch below also handles a rejected request, not just a transport failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Error : " + response);
                    }
                    dialog.dismiss();
                    Log.e("response", response.message());
                    try {
                        // The body is read once as a string; rescode "1" means success, and any
                        // other value shows the server's message.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getString("rescode").equals("1")) {
                            Log.e("Message", jsonObject.getString("message"));
                            // Dialogs must be built on the main thread, so the work is posted
                            // through a Handler on the main looper.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    View view = LayoutInflater.from(OrgNewActivity.this).inflate(R.layout.error_dialog, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrgNewActivity.this);
                                    builder.setView(view);
                                    final AlertDialog alertDialog = builder.create();
                                    TextView messageTV = view.findViewById(R.id.messageTV);
                                    Button okBtn = view.findViewById(R.id.okBtn);
                                    // On this path the button reads Logout; tapping it clears
                                    // preferences and opens login, so the user has to sign in
                                    // again.
                                    okBtn.setText("Logout");
                                    messageTV.setText("Organization Added SuccessFully. Please Re-Login again.");
                                    okBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            PrefsManager.clear();
                                            Intent intent = new Intent(OrgNewActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    // Non-cancelable, so the only way out is the button.
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                            });
                        } else {
                            final String msg = jsonObject.getString("message");
                            Log.e("Message else", msg);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("Message else", msg);
                                    Utilss.showErrorDialog(OrgNewActivity.this, msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when the rescode or message key is missing, not only when
                        // the JSON is malformed.
                        showUploadError("Parsing error! Please try again after some time!!");
                    }
                } catch (IOException e) {
                    // The same generic message is shown whatever caused the IOException.
                    Log.e("Https", e.getMessage());
                    e.printStackTrace();
                    dialog.dismiss();
                    showUploadError("The server could not be found. Please try again after some time!!");
                }
            }
        }).start();
    }

    /**
     * Shows message in the error dialog, from the upload thread.
     */
    private void showUploadError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilss.showErrorDialog(OrgNewActivity.this, message);
            }
        });
    }

    /**
     * Sends the upload's fields minus the file through NetworkManager with tag "1"; the reply is
     * handled in the tag "1" branch of onSuccess.
     */
    private void submitOrgWithOutImage() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("process", "ADD_ORG");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("subemail", PrefsManager.read("UserNumber", ""));
        params.put("orgindustryid", industryId);
        params.put("orgname", nameEdit.getText().toString());
        params.put("orgdesc", descriptionEdit.getText().toString());
        new NetworkManager(OrgNewActivity.this, this, "1", Constant.HomeUrl, params, userToken);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled; other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A later successful crop replaces an earlier one, so the last pick is both
                    // previewed and uploaded.
                    imageUri = result.getUri();
                    logoImage.setVisibility(View.VISIBLE);
                    logoImage.setImageURI(imageUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error any earlier imageUri is kept, so a previous pick still gets
                // uploaded.
                Toast.makeText(this, "" + result.getError(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by both NetworkManager requests; the tag is ignored and only the error text is shown.
     */
    @Override
    public void onFailure(String error, String apiMethodType) {
        dialog.dismiss();
        Utilss.showErrorDialog(OrgNewActivity.this, error);
    }

    @Override
    public void onSuccess(JSONObject response, String apiMethodType) {
        Log.e("OrgNewRes", response.toString());
        dialog.dismiss();
        // Tag "1" is the image-free submit and "27" is the type list; a response with any other
        // tag is only logged, after the dialog is dismissed.
        if (apiMethodType.equals("1")) {
            try {
                String rescode = response.getString("rescode");
                if (rescode.equals("1")) {
                    String message = response.getString("message");
                    View view = LayoutInflater.from(OrgNewActivity.this).inflate(R.layout.error_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrgNewActivity.this);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();
                    TextView messageTV = view.findViewById(R.id.messageTV);
                    Button okBtn = view.findViewById(R.id.okBtn);
                    messageTV.setText("Organization Added SuccessFully. Please Re-Login again.");
                    // Unlike the upload path, the button keeps the label from the layout, but it
                    // does the same thing: clear preferences and go to login.
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            PrefsManager.clear();
                            Intent intent = new Intent(OrgNewActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    Utilss.showErrorDialog(OrgNewActivity.this, response.getString("message"));
                }
            } catch (JSONException e) {
                // A reply missing rescode or message ends here with only a stack trace, because
                // the progress dialog has already been dismissed.
                e.printStackTrace();
            }
        } else if (apiMethodType.equals("27")) {
            try {
                String orgRescode = response.getString("rescode");
                if (orgRescode.equals("1")) {
                    try {
                        // The list is rebuilt from scratch on each reply with the placeholder
                        // first, so spinner position n maps to data[n-1]; three server entries
                        // give four items.
                        orgTypes = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("data");
                        OrgTypeModel model = new OrgTypeModel();
                        model.industry = "Select Type";
                        orgTypes.add(model);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrgTypeModel orgTypeModel = new OrgTypeModel();
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            orgTypeModel.id = jsonObject.getString("id");
                            orgTypeModel.industry = jsonObject.getString("industry");
                            orgTypes.add(orgTypeModel);
                        }
                        // ArrayAdapter shows each OrgTypeModel by calling its toString.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(OrgNewActivity.this, android.R.layout.simple_spinner_item, orgTypes);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(arrayAdapter);
                    } catch (JSONException e) {
                        // If any entry fails to parse, no new adapter is set, so the spinner keeps
                        // its placeholder-only adapter.
                        e.printStackTrace();
                    }
                } else {
                    String msg = response.getString("message");
                    Utilss.showErrorDialog(OrgNewActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back works like the toolbar arrow: it logs out and opens login instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        PrefsManager.clear();
        Intent intent = new Intent(OrgNewActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
