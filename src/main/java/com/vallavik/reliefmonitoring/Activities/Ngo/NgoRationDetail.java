/*
 * Lists the ration packages for the signed-in user's organisation. onCreate reads the user id and
 * token from PrefsManager, takes a serialized RationModel from the intent to set the title, sets
 * up a vertical RecyclerView and requests the package list at once. A reply tagged "3" with
 * rescode "1" is flattened from groups of "Packages" into one list of RationDetailModel, which
 * gets a new adapter on the RecyclerView. Failures and other rescodes show an error dialog.
 */
package com.vallavik.reliefmonitoring.Activities.Ngo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Model.RationDetailModel;
import com.vallavik.reliefmonitoring.Model.RationModel;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.RecAdapter.RationDetailRecViewAdapter;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgoRationDetail extends AppCompatActivity implements ResponseListner {

    private ProgressDialog dialog;
    String userId, userToken;

    TextView titleView;
    ImageView closeImageView;

    private LinearLayoutManager llm;
    private RecyclerView rationDetailList;
    private RationDetailRecViewAdapter mAdapter;

    String packageName;
    ArrayList<RationDetailModel> packageList;

    RationModel rationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ngo_ration_detail);
        dialog = new ProgressDialog(NgoRationDetail.this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // An empty string is used when a key is absent; the id goes into the request body and the
        // token is passed as the last NetworkManager argument.
        userId = PrefsManager.read("UserId", "");
        userToken = PrefsManager.read("UserToken", "");

        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        titleView = (TextView) findViewById(R.id.titleTextView);
        Intent intent = getIntent();
        if (intent != null) {
            // The "OBJ" extra must hold a RationModel; without it rationModel is null and reading
            // PackageName throws.
            rationModel = (RationModel) intent.getSerializableExtra("OBJ");

            packageName = rationModel.PackageName;
            titleView.setText(packageName);
        }

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rationDetailList = (RecyclerView) findViewById(R.id.rationDetailList);

        // A LinearLayoutManager built with just a context lays rows out vertically.
        llm = new LinearLayoutManager(this);

        rationDetailList.setItemAnimator(new DefaultItemAnimator());
        rationDetailList.setLayoutManager(llm);
        getRationDetail();

    }


    /**
     * Shows the spinner and sends user id, user type and organisation id, all read from
     * PrefsManager, under tag "3" with the stored token.
     */
    private void getRationDetail() {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "LIST_PACKAGES_FOR_NGO");

        params.put("userid", userId);
        params.put("usertype", PrefsManager.read("UserType", ""));
        params.put("orgid", PrefsManager.read("ORGID", ""));
        new NetworkManager(NgoRationDetail.this, NgoRationDetail.this, "3", Constant.HomeUrl, params, userToken);
    }

    @Override
    public void onFailure(String error, String requestTag) {
        dialog.dismiss();
        Utilss.showErrorDialog(NgoRationDetail.this, error);
    }

    @Override
    public void onSuccess(JSONObject serverResponse, String requestTag) {

        Log.e("RationDetailRecResponse", serverResponse.toString());
        dialog.dismiss();


        // Only tag "3" is parsed; a reply with any other tag just dismisses the spinner.
        if (requestTag.equals("3")) {
            try {
                if (serverResponse.getString("rescode").equals("1")) {
                    serverResponse.getString("message");
                    // A fresh list on each successful reply, so rows from an earlier reply are not
                    // kept.
                    packageList = new ArrayList<>();
                    JSONArray dataInfo = serverResponse.getJSONArray("data");
                    // Groups and their packages are read in order, so two groups holding 2 and 3
                    // packages give 5 rows, the first group's packages first.
                    for (int j = 0; j < dataInfo.length(); j++) {
                        JSONObject group = dataInfo.getJSONObject(j);
                        JSONArray packages = group.getJSONArray("Packages");
                        for (int k = 0; k < packages.length(); k++) {
                            RationDetailModel rationDetailModel = new RationDetailModel();
                            JSONObject packageObject = (JSONObject) packages.get(k);
                            // All seven fields are read with getString, so one missing key in any
                            // package throws JSONException, stops parsing and leaves the adapter
                            // unset.
                            rationDetailModel.PackageId = packageObject.getString("PackageId");
                            rationDetailModel.PackageName = packageObject.getString("PackageName");
                            rationDetailModel.PackageDesc = packageObject.getString("PackageDesc");
                            rationDetailModel.FamilyCovered = packageObject.getString("FamilyCovered");
                            rationDetailModel.PackagePrice = packageObject.getString("PackagePrice");
                            rationDetailModel.PackageValidity = packageObject.getString("PackageValidity");
                            rationDetailModel.PackageStatus = packageObject.getString("PackageStatus");
                            packageList.add(rationDetailModel);
                        }
                    }

                    // A new adapter is built from the whole list rather than updating an existing
                    // one.
                    mAdapter = new RationDetailRecViewAdapter( this,packageList);
                    rationDetailList.setAdapter(mAdapter);

                } else {
                    Utilss.showErrorDialog(NgoRationDetail.this, serverResponse.getString("message"));
                }
            } catch (JSONException e) {
                // JSON errors are only logged; the spinner has already been dismissed above.
                e.printStackTrace();

            }
        }
    }
}
