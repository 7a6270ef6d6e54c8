/*
 * Shows the signed-in user's notifications in a vertical list. onCreate reads the session id and
 * token that the login flow stored in PrefsManager and builds the toolbar and list. When the
 * network is available, it posts a NOTIFICATION_PROC_LIST request. onSuccess turns each entry of
 * the reply's data array into a NotificationModel, hands the whole list to a new
 * NotificationRecViewAdapter, and switches from the empty layout to the list layout.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Model.NotificationModel;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.RecAdapter.NotificationRecViewAdapter;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements ResponseListner {
    private RecyclerView notificationlist;
    private LinearLayoutManager llm;
    private NotificationRecViewAdapter mAdapter;

    private ProgressDialog dialog;

    /**
     * onSuccess makes exactly one of these two visible; onFailure leaves them as the layout file
     * set them.
     */
    LinearLayout emptyLayout,recyclerLayout;
    ArrayList<NotificationModel> notifications;

    String userToken,userId,userType;


    /**
     * Sends the user id in the form and the stored token as the last argument. Both come from
     * PrefsManager and are empty strings if nobody has signed in.
     */
    private void getNotificationList() {

        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "NOTIFICATION_PROC_LIST");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);

        new NetworkManager(NotificationActivity.this, this, "1", Constant.HomeUrl, params, userToken);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        userToken = PrefsManager.read("UserToken", "");
        userId = PrefsManager.read("UserId", "");
        userType = PrefsManager.read("UserType", "");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ImageView Arrow = findViewById(R.id.arrow);
        Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView Title=findViewById(R.id.toolbarTitle);
        Title.setText("Notifications list");

        recyclerLayout=(LinearLayout) findViewById(R.id.recyclerLayout);
        emptyLayout=(LinearLayout) findViewById(R.id.emptyLayout);

        dialog = new ProgressDialog(this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        notificationlist = (RecyclerView) findViewById(R.id.notificationlist);
        llm = new LinearLayoutManager(this);

        notificationlist.setItemAnimator(new DefaultItemAnimator());
        notificationlist.setLayoutManager(llm);

        // Without a connection the request is never sent and the spinner never shows, so the
        // screen stays on its initial layout behind the error dialog.
        if (!Utilss.IsInternetAvailable(NotificationActivity.this)) {
            Utilss.showErrorDialog(this, Constant.NoInternet);
        } else {
            getNotificationList();
        }
    }



    @Override
    public void onFailure(String error, String request_type) {
        Utilss.showErrorDialog(NotificationActivity.this, error);
        dialog.dismiss();
    }

    @Override
    public void onSuccess(JSONObject result, String request_type) {
        Log.e("NotificationListResp", result.toString());
        try {
            // Only request type "1" is parsed, and the rescode is not checked. A reply without a
            // data array throws, and the catch below shows the empty state.
            if (request_type.equals("1")) {
                dialog.dismiss();

                // A fresh list is built for every reply, so a repeated request replaces the rows
                // rather than appending to them.
                notifications = new ArrayList<>();

                // Every key read below must be present in each entry, because getString throws on
                // a missing key; one incomplete entry drops the whole list to the empty state. An
                // empty array still hides the empty layout and shows a list with no rows.
                JSONArray notificationArray = result.getJSONArray("data");
                for (int i = 0; i < notificationArray.length(); i++) {
                    NotificationModel notification = new NotificationModel();

                    JSONObject jsonObject = notificationArray.getJSONObject(i);
                    notification.notification_id = jsonObject.getString("notification_id");
                    notification.notification_title = jsonObject.getString("notification_title");
                    notification.notification_text = jsonObject.getString("notification_text");
                    notification.notification_status = jsonObject.getString("notification_status");
                    notification.notification_type = jsonObject.getString("notification_type");
                    notification.notification_udt = jsonObject.getString("notification_udt");
                    notification.sub_image = jsonObject.getString("sub_image");

                    notifications.add(notification);
                }

                dialog.dismiss();
                emptyLayout.setVisibility(View.GONE);
                recyclerLayout.setVisibility(View.VISIBLE);

                // A new adapter is set on each reply instead of the old one being updated.
                mAdapter = new NotificationRecViewAdapter(NotificationActivity.this, notifications);
                notificationlist.setAdapter(mAdapter);

            } else {
                dialog.dismiss();
                Utilss.showErrorDialog(NotificationActivity.this, result.getString("message"));
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
                e.printStackTrace();
                // A reply without a readable list shows the empty state.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerLayout.setVisibility(View.GONE);
        }
    }
}
