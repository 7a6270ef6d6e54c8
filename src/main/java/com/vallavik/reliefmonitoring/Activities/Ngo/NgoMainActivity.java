/*
 * Runs the NGO worker's main screen, where a beneficiary's CNIC is checked, an unknown beneficiary
 * is added and a ration package is issued against the device's location. Startup sends one request
 * for the worker's organization; its success stores ORGID, enables the issue button and chains a
 * request for the package list. Every request goes through NetworkManager with this activity as
 * listener, and each reply returns to onSuccess or onFailure with a request id that selects the
 * branch. Session values, the chosen package and the last location all pass between methods
 * through PrefsManager keys rather than fields.
 */
package com.vallavik.reliefmonitoring.Activities.Ngo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.vallavik.reliefmonitoring.Activities.General.AboutActivity;
import com.vallavik.reliefmonitoring.Activities.General.ChangePasswordActivity;
import com.vallavik.reliefmonitoring.Activities.General.LoginActivity;
import com.vallavik.reliefmonitoring.Activities.General.NotificationActivity;
import com.vallavik.reliefmonitoring.Activities.General.TermsofServiceActivity;
import com.vallavik.reliefmonitoring.LocationService.GPSTracker;
import com.vallavik.reliefmonitoring.LocationService.LocationService;
import com.vallavik.reliefmonitoring.Model.RationModel;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.RecAdapter.RationRecViewAdapter;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as both the drawer's item listener and the network ResponseListner means every request
 * below passes this twice and gets its reply back through onSuccess or onFailure.
 */
public class NgoMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,ResponseListner
{
    private LinearLayoutManager llm;
    /**
     * One spinner is shared by every request: each sender shows it, and onSuccess and onFailure
     * dismiss it before anything else runs.
     */
    public ProgressDialog dialog;
    CircleImageView toolbarProfileImage,navProfileImage;
    TextView navUserName,navMobile;
    /**
     * Read once in onCreate, so every request built later sends the id, type and token present at
     * launch.
     */
    String userId,userToken,userType,userName,firebaseToken;
    SharedPreferences prefs;
    private RecyclerView rationList;
    private RationRecViewAdapter mAdapter;
    ImageView logoImageView;
    Button issueButton;
    EditText nameEditText,cnicEditText,commentEditText;
    Button goButton;

    LinearLayout nameLayout;
    LinearLayout statusLayout;
    ImageView statusImageView,menuIcon;
    TextView cnicStatusTextView;

    /**
     * Rebuilt from scratch on each package list reply, so it holds only the latest server list.
     */
    ArrayList<RationModel>rationModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ngo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //LOADER
        dialog = new ProgressDialog(this,R.style.MyTheme2);
        // Not cancelable, so the screen stays blocked until a reply or failure callback dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        userId = PrefsManager.read("UserId","");
        userToken = PrefsManager.read("UserToken","");
        userType = PrefsManager.read("UserType","");
        userName = PrefsManager.read("UserName","");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The push token comes from the default SharedPreferences, a different store from the
        // PrefsManager keys read above.
        firebaseToken = prefs.getString("F_Token","");

        //NAV DRAWER
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The cast assumes the menu list is the NavigationView's first child; the divider then
        // goes between drawer menu rows.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        navigationMenuView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Header index 0 is the only header inflated here, holding the name, mobile and profile
        // image views.
        View v = navigationView.getHeaderView(0);

        navUserName = (TextView)v.findViewById(R.id.nav_UserName);
        // Filled from stored prefs at once; a profile reply (id "15") may overwrite these texts
        // later.
        navUserName.setText(PrefsManager.read("UserName",""));
        navMobile = (TextView)v.findViewById(R.id.nav_mobile);
        navMobile.setText(PrefsManager.read("UserNumber",""));

        menuIcon = findViewById(R.id.menuIcon);
        // The menu icon and the toolbar avatar below both open the same drawer from the start
        // edge.
        menuIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        toolbarProfileImage = findViewById(R.id.profileImage_ToolBar);
        toolbarProfileImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        navProfileImage = v.findViewById(R.id.nav_ProfileImage);
        navProfileImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
            }
        });

        rationList = findViewById(R.id.rationList);
        // A vertical linear layout; the adapter is attached only once the package list reply
        // arrives.
        llm = new LinearLayoutManager(this);
        rationList.setItemAnimator(new DefaultItemAnimator());
        rationList.setLayoutManager(llm);

        goButton = findViewById(R.id.goBtn);

        cnicStatusTextView = findViewById(R.id.cnicStatusTV);
        statusImageView = findViewById(R.id.statusImageView);
        statusLayout = findViewById(R.id.statusLayout);
        nameLayout = findViewById(R.id.nameLayout);

        logoImageView = findViewById(R.id.logoImageView);
        issueButton = findViewById(R.id.issueBtn);

        nameEditText = findViewById(R.id.nameET);
        commentEditText = findViewById(R.id.commentET);

        // CnicTextEdit
        cnicEditText =(EditText)findViewById(R.id.cnicET);
        // Formats the CNIC as 5-7-1 digits while typing and fires the eligibility check once the
        // full 15 characters are present.
        cnicEditText.addTextChangedListener(new TextWatcher()
        {
            // Length before the edit, used to tell typing from deleting so a dash is added only
            // when text grows.
            int previousLength = 0;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousLength = cnicEditText.getText().toString().length();
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text=cnicEditText.getText().toString();
                // Trace: typing the fifth digit gives length 5 from 4, so "12345" becomes
                // "12345-"; the thirteenth character likewise gets a dash. The append re-enters
                // this watcher at length 6, which matches neither case. Backspacing from 6 to 5
                // has previousLength 6, so no dash is re-added.
                if ((text.length() == 5 && (previousLength < text.length())) ||(text.length() == 13 && (previousLength < text.length())))
                {
                    cnicEditText.append("-");
                }
                // Fifteen characters is the full pattern, e.g. "12345-1234567-1"; the check runs
                // on each edit that leaves that length, not only on the first.
                if(cnicEditText.getText().toString().length() == 15)
                {
                    Utilss.hideKeyboard(NgoMainActivity.this);
                    checkCnic();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //GO BUTTON LISTNER
        goButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Utilss.hideKeyboard(NgoMainActivity.this);
                // Only emptiness is checked here; a partly typed CNIC is sent as it stands.
                if(cnicEditText.getText().toString().equals(""))
                {
                    Utilss.showErrorDialog(NgoMainActivity.this,"Please Enter Beneficiary Cnic");
                    return;
                }
                if(nameEditText.getText().toString().equals(""))
                {
                    Utilss.showErrorDialog(NgoMainActivity.this,"Please Enter Beneficiary Name");
                    return;
                }
               addBeneficiary();
            }
        });


        //ISSUE BUTTON LISTNER
        issueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Utilss.hideKeyboard(NgoMainActivity.this);
                if (ActivityCompat.checkSelfPermission(NgoMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
                {
                    // The tap ends after the request; the user must tap again once the permission
                    // is granted for issuing to continue.
                    ActivityCompat.requestPermissions(NgoMainActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},44);
                    return;
                }
                if (!GpsIsTurnOn())
                {
                    // Opens the enable-location dialog and stops; nothing is issued on this tap.
                    showSetting();
                    return;
                }
                // Runs before the form checks, so even a tap rejected below refreshes the stored
                // lat, lng and address.
                setMyLocation();
                String isRation = PrefsManager.read("isRation","");
                // Empty, "0" and the text "null" all mean no package has been picked; the issue
                // success reply writes "0" back to force a fresh choice.
                if(isRation.equals("0") || isRation.equals("null") || isRation.equals(""))
                {
                    Utilss.showErrorDialog(NgoMainActivity.this,"Please Select Ration Package");
                    return;
                }
                if(cnicEditText.getText().toString().equals(""))
                {
                    Utilss.showErrorDialog(NgoMainActivity.this,"Please Enter Beneficiary Cnic");
                    return;
                }
                if(nameEditText.getText().toString().equals(""))
                {
                    Utilss.showErrorDialog(NgoMainActivity.this,"Please Enter Beneficiary Name");
                    return;
                }
                issuePack();
            }
        });

        // The organization request starts the whole data chain; offline, only an error shows and
        // no package list is loaded.
        if(Utilss.IsInternetAvailable(this))
        {

            //GET ORGANNIZATION
            getOrganization();
        }
        else
        {
            Utilss.showErrorDialog(this, Constant.NoInternet);
        }
    }
    //GPS CHECK
    private boolean GpsIsTurnOn()
    {
        LocationManager service = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return enabled;
    }
    // GPS SETTING
    private void showSetting()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.location_dialog, null);
        android.support.v7.app.AlertDialog.Builder builder= new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(view);
        final android.support.v7.app.AlertDialog alertDialog = builder.create();

        TextView messageTV = view.findViewById(R.id.messageTV);
        TextView title = view.findViewById(R.id.title);
        Button okbtn = view.findViewById(R.id.okBtn);
        Button cancelBtn = view.findViewById(R.id.cancelBtn);

        okbtn.setText("Location Settings");
        title.setText("Enable Location");
        messageTV.setText("Your location settings is set to 'Off'.Please enable location settings to use this app.");

        okbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    // SETTING MY CURRENT LOCATION
    private void setMyLocation()
    {
        // Reverse-geocodes the GPS fix and stores lat, lng and address in prefs for issuePack. The
        // online branch also stores country and city. If getFromLocation throws IOException or
        // finds no address, nothing is written, and issuePack sends whatever values were stored
        // before.
        Geocoder geocoder;
        List<Address> addresses;
        // Both branches use these coordinates read once from the tracker; the geocoder only turns
        // them into text.
        GPSTracker mGPS = new GPSTracker(NgoMainActivity.this);
        double latitude = mGPS.getLatitude();
        double longitude = mGPS.getLongitude();

        // The branch depends on connectivity: the offline branch writes lat, lng and address only,
        // so country and city keep whatever earlier values were stored.
        if(!Utilss.IsInternetAvailable(this))
        {
            geocoder = new Geocoder(this, Locale.getDefault());
            try
            {
                // A max result count of 1 means addresses holds at most one entry, and get(0)
                // reads it; an empty list ends in the catch below.
                addresses = geocoder.getFromLocation(latitude,longitude, 1); // at most one result
                String address = addresses.get(0).getAddressLine(0);

                PrefsManager.write("lng", String.valueOf(longitude));
                PrefsManager.write("lat", String.valueOf(latitude));
                PrefsManager.write("address", address);

                // Reads the values back from prefs, so it shows what was stored, not only the
                // local variables.
                Log.e("Loc","Lat: "+PrefsManager.read("lat","") + "  Lat: "+PrefsManager.read("lng","") + "  Add: "+ PrefsManager.read("address",""));
            }
            catch (IOException | IndexOutOfBoundsException e)
            {e.printStackTrace();}

        }
        else
        {
            geocoder = new Geocoder(this, Locale.getDefault());
            try
            {
                addresses = geocoder.getFromLocation(latitude,longitude, 1); // at most one result
                String country = addresses.get(0).getCountryName();
                String city = addresses.get(0).getLocality();
                String address = addresses.get(0).getAddressLine(0);
                String state = addresses.get(0).getAdminArea();

                PrefsManager.write("lng", String.valueOf(longitude));
                PrefsManager.write("lat", String.valueOf(latitude));
                PrefsManager.write("country",country);
                PrefsManager.write("city",city);
                PrefsManager.write("address",address);

                Log.e("Loc","Lat: "+PrefsManager.read("lat","") + "  Lat: "+PrefsManager.read("lng","") + "  Add: "+ PrefsManager.read("address",""));
            }
            catch (IOException | IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }
    }
    //LOGOUT
    private void logout()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "USER_LOGOUT");
        params.put("userid",userId);
        params.put("plattype", Constant.plattype);
        new NetworkManager(this, this, "-2", Constant.HomeUrl, params,userToken);
    }
    //SHOW DIALOG LOGOUT
    private void showDialogLogout()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.confirmation, null);
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Logout");
        ImageView closeImageView =  view.findViewById(R.id.dialogClose);
        closeImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView dialogTextView = view.findViewById(R.id.dialogTextView);
        dialogTextView.setText("Are you sure you want to logout?");

        Button yesButton = view.findViewById(R.id.yesBtn);
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Clearing prefs first means the login screen starts with no stored session;
                // finish removes this screen from the back stack.
                PrefsManager.clear();
                stopService(new Intent(getApplicationContext(), LocationService.class));
                Intent i = new Intent(NgoMainActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
        Button noButton = view.findViewById(R.id.noBtn);
        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    //DEVICE TOKEN
    private void sendFirebaseToken()
    {
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "FIREBASE_PROC_SAVE_DEVICE_TOKEN");
        params.put("userid", userId);
        params.put("usertype", userType);
        params.put("device_token", firebaseToken);
        new NetworkManager(NgoMainActivity.this, NgoMainActivity.this, "-11",Constant.HomeUrl, params,userToken);
    }
    //DEVICE TOKEN TO DELETE
    private void deleteFirebaseToken()
    {
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "FIREBASE_PROC_DELETE_DEVICE_TOKEN");
        params.put("userid", userId);
        params.put("usertype", userType);
        params.put("device_token", firebaseToken);
        new NetworkManager(NgoMainActivity.this, NgoMainActivity.this, "-11",Constant.HomeUrl, params,userToken);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent i;
        if (id == R.id.nav_logout)
        {
          showDialogLogout();
        }
        else if (id == R.id.nav_password)
        {
            i = new Intent(this,ChangePasswordActivity.class);
            startActivity(i);
        }
        else if (id == R.id.nav_privacy)
        {
            i = new Intent(NgoMainActivity.this,TermsofServiceActivity.class);
            startActivity(i);
        }
        else if (id == R.id.nav_about)
        {
            i= new Intent(NgoMainActivity.this,AboutActivity.class);
            startActivity(i);
        }
        else if (id == R.id.nav_notification)
        {
            i= new Intent(NgoMainActivity.this,NotificationActivity.class);
            startActivity(i);
        }

        // The drawer closes for every item, matched or not, and returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
    //GET ORGANIZATION
    private void getOrganization()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "LIST_ALL_MEMBER_ORG");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("sub_id", userId);
        new NetworkManager(this, this, "21", Constant.HomeUrl, params,userToken);
    }
    //GET RATION LIST
    private void getRationList()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "LIST_PACKAGES_FOR_NGO");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("orgid",PrefsManager.read("ORGID",""));
        new NetworkManager(this, this, "3", Constant.HomeUrl, params,userToken);
    }
    //ISSUE RATION
    private void issuePack()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "ADD_TRANSACTION");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("orgid",PrefsManager.read("ORGID",""));
        params.put("benecnic",cnicEditText.getText().toString());
        params.put("benename",nameEditText.getText().toString());
        params.put("comment_text",commentEditText.getText().toString());
        params.put("pkgid",PrefsManager.read("rationId",""));
        params.put("loc_lat",PrefsManager.read("lat",""));
        params.put("loc_lng",PrefsManager.read("lng",""));
        params.put("loc_text",PrefsManager.read("address",""));
        new NetworkManager(this, this, "2", Constant.HomeUrl, params,userToken);
    }
    //ADD BENEFECIARY
    private void addBeneficiary()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "ADD_BENEFIECIARY");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("benename",nameEditText.getText().toString());
        params.put("benecnic",cnicEditText.getText().toString());
        new NetworkManager(this, this, "13", Constant.HomeUrl, params,userToken);
    }
    //CHECK CNIC
    private void checkCnic()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "BENEFIECIARY_ELIGIBILITY");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("benecnic",cnicEditText.getText().toString());
        new NetworkManager(this, this, "1", Constant.HomeUrl, params,userToken);
    }
    //VIEW PROFILE LIST
    private void viewProfileList()
    {
        dialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("process", "VIEW_PROFILE_LIST");
        params.put("userid", userId);
        params.put("usertype", userType);
        new NetworkManager(this, this, "15", Constant.HomeUrl, params,userToken);
    }
    @Override
    public void onFailure(String error, String requestId)
    {
        dialog.dismiss();
        Utilss.showErrorDialog(this,error);
    }
    @Override
    @SuppressLint("LongLogTag")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onSuccess(JSONObject result,String requestId)
    {
        Log.e("NgoMainActivityResponse",result.toString());
        dialog.dismiss();
        // Logout reply: a success toast, then after 100 ms prefs are cleared, the location service
        // stopped and login opened.
        if(requestId.equals("-2"))
        {
            try
            {
                if (result.getString("rescode").equals("1"))
                {
                    Toast.makeText(NgoMainActivity.this,""+result.getString("message"),Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            PrefsManager.write("islogin","false");
                            PrefsManager.clear();
                            stopService(new Intent(NgoMainActivity.this, LocationService.class));
                            Intent i = new Intent(NgoMainActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }, 100);
                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
        // Eligibility reply: the status line and name field are set from Eligible, then Added
        // overrides the go button and name field.
        if(requestId.equals("1"))
        {
            try
            {
                if(result.getString("rescode").equals("1"))
                {
                    String message = result.getString("message");
                    JSONObject dataObject = result.getJSONObject("data");
                    String organizationName = dataObject.getString("OrganizationName");
                    String packageName = dataObject.getString("PackageName");
                    String packageDescription = dataObject.getString("PackageDesc");
                    String familyCovered = dataObject.getString("FamilyCovered");
                    String packageValidity = dataObject.getString("PackageValidity");
                    String packagePrice = dataObject.getString("PackagePrice");
                    String transactionDate = dataObject.getString("TransactionDate");
                    String beneficiaryName = dataObject.getString("BenefieciaryName");
                    String beneficiaryCnic = dataObject.getString("BenefieciaryCnic");
                    String remainingValidity = dataObject.getString("RemainingValidity");
                    String eligible = dataObject.getString("Eligible");
                    String added = dataObject.getString("Added");

                    // Eligible: green status naming the typed CNIC and an emptied, editable name
                    // field so a new name can be entered.
                    if(eligible.equals("true"))
                    {
                        goButton.setVisibility(View.VISIBLE);
                        nameEditText.setEnabled(true);
                        nameLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);
                        statusImageView.setImageResource(R.drawable.accepticon);
                        cnicStatusTextView.setTextColor(Color.parseColor("#00BA00"));
                        String cnic = cnicEditText.getText().toString();
                        cnicStatusTextView.setText(cnic + " is eligible for ration pack");
                        nameEditText.getText().clear();
                    }
                    else
                    {
                        goButton.setVisibility(View.GONE);
                        nameEditText.setEnabled(false);
                        nameLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);
                        statusImageView.setImageResource(R.drawable.cancelicon);
                        cnicStatusTextView.setTextColor(Color.parseColor("#FF0100"));
                        String cnic = cnicEditText.getText().toString();
                        cnicStatusTextView.setText("Last ration pack was issued on "+transactionDate+
                                " from "+organizationName+" ( "+packageName+" ), "+beneficiaryName
                                +" is not eligible for the ration pack for next "+remainingValidity+" days"
                        );
                        nameEditText.setText(beneficiaryName);
                    }
                    // Runs after the eligibility branch and wins: Added "true" hides go and locks
                    // the name, while "false" shows go and unlocks the name even for an ineligible
                    // CNIC.
                    if(added.equals("true"))
                    {
                        goButton.setVisibility(View.GONE);
                        nameEditText.setEnabled(false);
                        nameEditText.setText(beneficiaryName);
                    }
                    else
                    {
                        goButton.setVisibility(View.VISIBLE);
                        nameEditText.setEnabled(true);
                    }

                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
        // Issue reply: on success a message dialog whose OK resets the package choice and
        // relaunches this screen; otherwise the server message is shown.
        if(requestId.equals("2"))
        {
            try
            {
                if (result.getString("rescode").equals("1"))
                {
                    String message = result.getString("message");
                    View view = LayoutInflater.from(this).inflate(R.layout.error_dialog, null);
                    android.support.v7.app.AlertDialog.Builder builder= new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setView(view);
                    final android.support.v7.app.AlertDialog alertDialog = builder.create();
                    TextView messageTV = view.findViewById(R.id.messageTV);
                    Button okbtn = view.findViewById(R.id.okBtn);

                    messageTV.setText(message);
                    okbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            // Writing "0" makes the issue button reject until another package is
                            // picked; the new instance reruns onCreate, which clears the form and
                            // fetches the organization again.
                            PrefsManager.write("isRation","0");
                            Intent i = new Intent(NgoMainActivity.this,NgoMainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                    alertDialog.show();
                    // Cancelability is set after show, which still takes effect for back presses
                    // on the open dialog.
                    alertDialog.setCancelable(false);
                }
                else
                {
                    Utilss.showErrorDialog(this,result.getString("message"));
                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
        // Flattens the nested data into one list: two entries with 3 and 1 packages give 4 rows,
        // in server order.
        if(requestId.equals("3"))
        {

            try
            {
                if(result.getString("rescode").equals("1"))
                {
                    String message = result.getString("message");

                    rationModels = new ArrayList<RationModel>();
                    JSONArray array = result.getJSONArray("data");
                    for (int i=0;i<array.length();i++)
                    {
                        JSONObject object = array.getJSONObject(i);

                        JSONArray packages = object.getJSONArray("Packages");
                        for(int j=0;j<packages.length();j++)
                        {
                            RationModel rationModel = new RationModel();
                            // The cast assumes each Packages element is a JSON object; anything
                            // else throws ClassCastException, which the JSONException catch does
                            // not handle.
                            JSONObject packageObject = (JSONObject) packages.get(j);

                            rationModel.PackageId = packageObject.getString("PackageId");
                            rationModel.PackageName = packageObject.getString("PackageName");
                            rationModel.PackageDesc = packageObject.getString("PackageDesc");
                            rationModel.FamilyCovered = packageObject.getString("FamilyCovered");
                            rationModel.PackagePrice = packageObject.getString("PackagePrice");
                            rationModel.PackageValidity = packageObject.getString("PackageValidity");
                            rationModel.PackageStatus = packageObject.getString("PackageStatus");
                            rationModel.url = packageObject.getString("url");

                            rationModels.add(rationModel);
                        }
                    }

                    // A new adapter replaces any previous one each time this reply arrives.
                    mAdapter = new RationRecViewAdapter(this,rationModels);
                    rationList.setAdapter(mAdapter);

                }
                else
                {
                    String message = result.getString("message");
                   Utilss.showErrorDialog(this,message);
                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
        // Profile reply: each array entry overwrites the same pref keys and views, so with several
        // entries the last one wins.
        if(requestId.equals("15"))
        {
            try {
                if (result.getString("rescode").equals("1"))
                {
                    JSONArray data = result.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++)
                    {
                        JSONObject object = (JSONObject) data.get(i);

                        String userName = object.getString("username");
                        String email = object.getString("email");
                        String mobile = object.getString("mobile");
                        String cnic = object.getString("cnic");
                        String designation = object.getString("memdesignation");
                       String address = object.getString("address");
                       String memberLogo = object.getString("memberlogo");
                        String orgLogo = object.getString("orglogo");

                        PrefsManager.write("username",userName);
                        PrefsManager.write("email",email);
                        PrefsManager.write("mobile",mobile);
                        PrefsManager.write("cnic",cnic);
                        PrefsManager.write("memdesignation",designation);
                        PrefsManager.write("prifleaddress",address);
                        PrefsManager.write("memberlogo",memberLogo);
                        PrefsManager.write("orglogo",orgLogo);

                        navUserName.setText(userName);
                        navMobile.setText(mobile);

                        // Both empty and the text "null" mean no image, so Picasso is asked only
                        // for real URLs; the loading image doubles as the error image.
                        if(!orgLogo.equals("") && !orgLogo.equals("null"))
                        {
                            Picasso.with(NgoMainActivity.this).load(orgLogo)
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.loading)
                                    .into(logoImageView);
                        }
                        if(!memberLogo.equals("") && !memberLogo.equals("null"))
                        {

                            // The same member image feeds both the drawer avatar and the toolbar
                            // avatar.
                            Picasso.with(NgoMainActivity.this).load(memberLogo)
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.loading)
                                    .into(navProfileImage);

                            Picasso.with(NgoMainActivity.this).load(memberLogo)
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.loading)
                                    .into(toolbarProfileImage);
                        }
                    }
                }
                else
                {
                    String message = result.getString("message");
                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
        // Add-beneficiary reply: success locks the name and hides go, so the same name cannot be
        // resubmitted from this form.
        if(requestId.equals("13"))
        {
            try
            {
                if(result.getString("rescode").equals("1"))
                {
                    String message = result.getString("message");
                    Toast.makeText(this,""+message,Toast.LENGTH_SHORT).show();
                    nameEditText.setEnabled(false);
                    goButton.setVisibility(View.GONE);
                }
                else
                {
                    String message = result.getString("message");
                    Utilss.showErrorDialog(this,message);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Organization reply: only the first array element is used; an empty array throws
        // JSONException, which is printed and leaves the button state unchanged.
        if(requestId.equals("21"))
        {
            try {
                if (result.getString("rescode").equals("1"))
                {
                    String message = result.getString("message");
                    JSONArray jsonArray = result.getJSONArray("data");
                    JSONObject data = jsonArray.getJSONObject(0);
                    String orgId = data.getString("org_id");
                    PrefsManager.write("ORGID",orgId);
                    String orgLogo = data.getString("org_logo");
                    PrefsManager.write("orglogo",orgLogo);

                    TextView textView = findViewById(R.id.companyName);
                    String orgName = data.getString("org_name");
                    textView.setText(orgName);

                    // Reads back the value just written under orglogo, so the check applies to the
                    // server's org_logo string.
                    String pLogo = PrefsManager.read("orglogo","");
                    if(!pLogo.equals("") && !pLogo.equals("null"))
                    {
                        logoImageView.setVisibility(View.VISIBLE);
                        Picasso.with(NgoMainActivity.this).load(pLogo)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.loading)
                                .into(logoImageView);
                    }
                    else
                        logoImageView.setVisibility(View.GONE);

                    // Issuing is enabled only after ORGID is stored, and the package list request
                    // goes out next with that id.
                    issueButton.setEnabled(true);
                    getRationList();
                } else {
                    // Without an organization the issue button stays disabled and no package list
                    // is requested.
                    issueButton.setEnabled(false);
                    String message = result.getString("message");
                    Utilss.showErrorDialog(this, message);
                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
    }
}
