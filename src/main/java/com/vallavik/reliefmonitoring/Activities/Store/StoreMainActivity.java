/*
 * Runs a screen on which a signed-in user records a hand-out of items to a beneficiary. The screen
 * first loads the user's organization, then the product list, and finally submits a transaction
 * with the CNIC, name, comment, chosen items and current location. Every server call goes through
 * NetworkManager with a request tag, and onSuccess branches on that tag. The organization reply
 * (tag "21") enables the form and starts the product request (tag "3"). Product choices live in
 * the static barCodeList and the "isProduct" preference, which the Go button checks before
 * setMyLocation and submitProduct send tag "2"; a successful submit resets both and restarts the
 * activity.
 */
package com.vallavik.reliefmonitoring.Activities.Store;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.vallavik.reliefmonitoring.Model.ProductModel;
import com.vallavik.reliefmonitoring.Model.ProductModelForStore;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.RecAdapter.ProductRecViewAdapter;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ResponseListner {
    TextView navUserNameView, navMobileView;
    CircleImageView toolbarProfileImage, headerProfileImage;
    public static int tempCounter;
    /**
     * Default shared preferences, read only for the "F_Token" device token; the other session
     * values come through PrefsManager.
     */
    SharedPreferences prefs;
    /**
     * Static, so the adapter can fill it; emptied once a transaction has succeeded. submitProduct
     * reads it.
     */
    public static ArrayList<ProductModelForStore> barCodeList = new ArrayList<>();
    TextView itemIdView, quantityView;
    Menu navMenu;
    /**
     * Shared spinner shown by each request method and dismissed at the top of onSuccess and in
     * onFailure; it is made non-cancelable in onCreate, so it stays up until a response arrives.
     */
    public ProgressDialog dialog;
    private ProductRecViewAdapter mAdapter;
    private LinearLayoutManager llm;
    private RecyclerView productList;
    String userId,userToken,userType,deviceToken,userName;
    /**
     * Rebuilt on each tag "3" reply and handed to a new ProductRecViewAdapter.
     */
    ArrayList<ProductModel> productItems;
    /**
     * Hold the comma-joined ids and quantities of the latest submit; submitProduct rebuilds them
     * on each call.
     */
    String itemIds = "",quantities = "";
    ImageView logoImageView;
    Button goButton;
    EditText cnicEditText,nameEditText,commentEditText;



    /**
     * Checks only the GPS provider, so a device with network location on but GPS off counts as off
     * and gets the settings dialog.
     */
    private boolean GpsIsTurnOn() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        quantityView = findViewById(R.id.quantityTextView);
        itemIdView = findViewById(R.id.idTextView);

        dialog = new ProgressDialog(this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Session values are read once here, and later requests use these copies, so prefs written
        // after onCreate are not seen until the activity is recreated.
        userId = PrefsManager.read("UserId", "");
        userToken = PrefsManager.read("UserToken", "");
        userType = PrefsManager.read("UserType", "");
        userName = PrefsManager.read("UserName", "");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        deviceToken = prefs.getString("F_Token", "");
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The NavigationView's first child is cast to NavigationMenuView to draw dividers between
        // menu rows, which depends on the support library's internal view layout.
        NavigationMenuView menuView = (NavigationMenuView) navigationView.getChildAt(0);
        menuView.addItemDecoration(itemDecoration);
        // Kept so the tag "21" handler can show or hide the nav_org item.
        navMenu=navigationView.getMenu();
        navUserNameView = navigationView.getHeaderView(0).findViewById(R.id.nav_UserName);
        navUserNameView.setText(PrefsManager.read("UserName", ""));
        navMobileView = navigationView.getHeaderView(0).findViewById(R.id.nav_mobile);
        navMobileView.setText(PrefsManager.read("UserNumber", ""));
        toolbarProfileImage = findViewById(R.id.profileImage_ToolBar);
        ImageView menuIcon = findViewById(R.id.menuIcon);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        headerProfileImage = navigationView.getHeaderView(0).findViewById(R.id.nav_ProfileImage);

        productList = findViewById(R.id.productList);
        llm = new LinearLayoutManager(this);
        productList.setItemAnimator(new DefaultItemAnimator());
        productList.setLayoutManager(llm);
        logoImageView = findViewById(R.id.logoImageView);
        goButton = findViewById(R.id.goBtn);
        cnicEditText = findViewById(R.id.cnicET);
        nameEditText = findViewById(R.id.nameET);
        commentEditText  = findViewById(R.id.commentET);

        // Inserts dashes into the CNIC while typing (after 5 and 13 characters)
        cnicEditText.addTextChangedListener(new TextWatcher() {
            // Length before each edit; comparing it with the new length tells typing from
            // deleting, so backspacing over a dash does not add it back.
            int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = cnicEditText.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cnic = cnicEditText.getText().toString();
                // && binds tighter than ||, so this reads as (length 5 and grew) or (length 13 and
                // grew). Typing "12345" grows the length from 4 to 5, so "-" is appended. The
                // append re-enters this method with length 6, which matches nothing. Seven more
                // digits reach 13 ("12345-1234567") and add the second dash.
                if ((cnic.length() == 5) && (previousLength < cnic.length()) || (cnic.length() == 13) && (previousLength < cnic.length())) {
                    cnicEditText.append("-");
                }
                // 15 is 13 digits plus two dashes, so the first digit typed after the second dash
                // reaches it and makes the name field focusable.
                if(cnicEditText.getText().toString().length()==15) {
                    nameEditText.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilss.hideKeyboard(StoreMainActivity.this);
                // Checks run in order: location permission, then GPS, then the location lookup,
                // then product, CNIC and name. The first failing check decides which dialog
                // appears, and submitProduct runs only when every check passes.
                if (ActivityCompat.checkSelfPermission(StoreMainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (GpsIsTurnOn()) {
                        // Runs before validation so the prefs hold fresh coordinates by the time
                        // submitProduct reads them.
                        setMyLocation();
                        String isProductSelected = PrefsManager.read("isProduct", "");
                        // "0" is what the submit success handler writes on reset, and "null" or ""
                        // mean nothing was stored, so any other value counts as a selection.
                        if(!isProductSelected.equals("0") && !isProductSelected.equals("null") && !isProductSelected.equals("")){
                            // Only emptiness is checked here; the CNIC's length and dash pattern
                            // are not verified before sending.
                            if (!cnicEditText.getText().toString().equals("")) {
                                if (!nameEditText.getText().toString().equals("")) {
                                    submitProduct();
                                } else {
                                    Utilss.showErrorDialog(StoreMainActivity.this, "Please Enter Beneficiary Name");
                                }

                            } else {
                                Utilss.showErrorDialog(StoreMainActivity.this, "Please Enter Beneficiary Cnic");
                            }
                        }else{
                            Utilss.showErrorDialog(StoreMainActivity.this, "Please Select Product");
                        }

                    } else {
                        showSetting();
                    }
                } else {
                    // Asks for the permission with request code 44; the submit is not resumed
                    // here, so the user taps Go again once access is granted.
                    ActivityCompat.requestPermissions(StoreMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 44);
                }
            }
        });

        // Without a connection at start, no organization request is made, so the tag "21" handler
        // never enables the form and no product list loads.
        if (Utilss.IsInternetAvailable(this)) {
            getOrganization();
        } else {
            Utilss.showErrorDialog(this, Constant.NoInternet);
        }


    }

    /**
     * Registers deviceToken for this user and type under tag "-11". onSuccess has no branch for
     * that tag, so a reply only dismisses the progress dialog.
     */
    private void sendFirebaseToken() {
        Map<String, String> params = new HashMap<>();
        params.put("process", "FIREBASE_PROC_SAVE_DEVICE_TOKEN");
        params.put("userid", userId);
        params.put("usertype", userType);
        params.put("device_token", deviceToken);
        new NetworkManager(this, this, "-11", Constant.HomeUrl, params, userToken);
    }

    /**
     * Same request as sendFirebaseToken with the delete process name, also under tag "-11".
     */
    private void deleteFirebaseToken() {
        Map<String, String> params = new HashMap<>();
        params.put("process", "FIREBASE_PROC_DELETE_DEVICE_TOKEN");
        params.put("userid", userId);
        params.put("usertype", userType);
        params.put("device_token", deviceToken);
        new NetworkManager(this, this, "-11", Constant.HomeUrl, params, userToken);
    }


    /**
     * Asks for the organizations the user belongs to, sending userId as both userid and sub_id.
     * The tag "21" branch of onSuccess takes the reply and chains into getProductList.
     */
    private void getOrganization() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("process", "LIST_ALL_MEMBER_ORG");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("sub_id", userId);
        new NetworkManager(this, this, "21", Constant.HomeUrl, params, userToken);
    }

    /**
     * Loads the product catalog under tag "3"; it is called only from the tag "21" success branch,
     * so it runs once an organization is known.
     */
    private void getProductList() {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("process", "LIST_ITEMS");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        new NetworkManager(this, this, "3", Constant.HomeUrl, params, userToken);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Closes the drawer after any item, logout included, whose confirmation dialog then stays on
     * screen; returning true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_logout) {
            showDialogLogout();
        } else if (id == R.id.nav_password) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_privacy) {
            Intent termsintent = new Intent(this, TermsofServiceActivity.class);
            startActivity(termsintent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_org) {
            // The tag "21" handler shows this item when the organization request fails and hides
            // it on success.
            Intent intent = new Intent(this, OrgNewActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_notification) {
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    @SuppressLint("LongLogTag")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onSuccess(JSONObject response, String requestTag) {
        Log.e("StoreMainActivityResponse", "" + response.toString());
        dialog.dismiss();
        // Tag "-2": when rescode is "1", it toasts the server message and, 100 ms later, clears
        // the stored prefs, opens LoginActivity and finishes; any other rescode does nothing.
        if (requestTag.equals("-2")) {
            try {
                String status = response.getString("rescode");
                if (status.equals("1")) {
                    Toast.makeText(this, response.getString("message") + "", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrefsManager.write("islogin", "false");
                            PrefsManager.clear();
                            Intent intent = new Intent(StoreMainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tag "2" is the reply to submitProduct; rescode "1" means the transaction was accepted.
        if (requestTag.equals("2")) {
            try {

                String status = response.getString("rescode");
                if (status.equals("1")) {
                    final String message = response.getString("message");
                    final LayoutInflater inflater = LayoutInflater.from(StoreMainActivity.this);
                    @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.error_dialog, null);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StoreMainActivity.this);
                    builder.setView(dialogView);
                    // This local dialog shadows the ProgressDialog field inside this block, so
                    // dialog.dismiss() in the click handler closes the message dialog, not the
                    // spinner.
                    final android.support.v7.app.AlertDialog dialog = builder.create();
                    TextView messageTV = dialogView.findViewById(R.id.messageTV);
                    Button okBtn =  dialogView.findViewById(R.id.okBtn);

                    messageTV.setText(message);

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Resets the product selection and restarts the activity, so the next
                            // beneficiary starts from an empty form and an empty item list.
                            PrefsManager.write("isProduct","0");
                            barCodeList.clear();
                            Intent intent = new Intent(StoreMainActivity.this, StoreMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });


                    dialog.show();
                    // Applied after show, but it still stops back-press and outside taps from
                    // closing the dialog, so OK, which resets the form, is the only way out.
                    dialog.setCancelable(false);

                } else {
                    // On a rejected submit, barCodeList and the typed fields are left as they are,
                    // so the user can correct them and tap Go again.
                    Utilss.showErrorDialog(this, response.getString("message"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tag "3": each entry of "data" becomes a ProductModel. getString throws when a field is
        // missing, which aborts the whole list before any adapter is set; otherwise a new adapter
        // replaces any earlier one.
        if (requestTag.equals("3")) {
            try {
                String status = response.getString("rescode");
                if (status.equals("1")) {
                    String message = response.getString("message");
                    productItems = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    JSONObject obj;
                    for (int i = 0; i < data.length(); i++) {

                        obj = data.getJSONObject(i);
                        ProductModel productModel = new ProductModel();
                        productModel.ID = obj.getString("ID");
                        productModel.Name = obj.getString("Name");
                        productModel.ItemDescription = obj.getString("ItemDescription");
                        productModel.sdt = obj.getString("sdt");
                        productModel.UpdatedDate = obj.getString("UpdatedDate");
                        productModel.DeletedDate = obj.getString("DeletedDate");
                        productItems.add(productModel);

                    }
                    mAdapter = new ProductRecViewAdapter(this, productItems);

                    productList.setAdapter(mAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Tag "15" copies profile fields into prefs and the drawer header; with several entries
        // each overwrites the one before, so the last entry wins.
        if (requestTag.equals("15")) {
            try {
                String status = response.getString("rescode");
                if (status.equals("1")) {
                    JSONArray data = response.getJSONArray("data");
                    JSONObject obj;
                    for (int i = 0; i < data.length(); i++) {
                        obj = (JSONObject) data.get(i);
                        String userName = obj.getString("username");
                        String email = obj.getString("email");
                        String mobile = obj.getString("mobile");
                        String cnic = obj.getString("cnic");
                        String designation = obj.getString("memdesignation");
                        String profileaddress = obj.getString("address");
                        String memberlogo = obj.getString("memberlogo");
                        String orglogo = obj.getString("orglogo");

                        PrefsManager.write("username", userName);
                        PrefsManager.write("email", email);
                        PrefsManager.write("mobile", mobile);
                        PrefsManager.write("cnic", cnic);
                        PrefsManager.write("memdesignation", designation);
                        PrefsManager.write("prifleaddress", profileaddress);
                        PrefsManager.write("memberlogo", memberlogo);
                        PrefsManager.write("orglogo", orglogo);

                        navUserNameView.setText(userName);
                        navMobileView.setText(mobile);
                        // org.json's getString returns "null" for a JSON null, so both "" and
                        // "null" mean no image and the current drawable stays.
                        if (!orglogo.equals("") && !orglogo.equals("null")) {
                            Picasso.with(this).load(orglogo)
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.loading)
                                    .into(logoImageView);
                        }
                        if (!memberlogo.equals("") && !memberlogo.equals("null")) {
                            Picasso.with(this).load(memberlogo)
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.loading)
                                    .into(headerProfileImage);
                            Picasso.with(this).load(memberlogo)
                                    .placeholder(R.drawable.loading)
                                    .error(R.drawable.loading)
                                    .into(toolbarProfileImage);
                        }
                    }
                } else {
                    String message = response.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Tag "21": only the first organization in "data" is used. An empty array makes
        // getJSONObject(0) throw JSONException, which is caught and leaves the form state
        // unchanged.
        if (requestTag.equals("21")) {
            try {
                String status = response.getString("rescode");
                if (status.equals("1")) {
                    String message = response.getString("message");
                    JSONArray data = response.getJSONArray("data");
                    JSONObject obj = data.getJSONObject(0);
                    String orgId = obj.getString("org_id");
                    String orgLogo = obj.getString("org_logo");
                    PrefsManager.write("ORGID", orgId);
                    PrefsManager.write("orglogo", orgLogo);
                    TextView orgName = findViewById(R.id.companyName);
                    String organizationName = obj.getString("org_name");
                    orgName.setText(organizationName);
                    // Reads back the logo just written, so the check below works on the same value
                    // as orgLogo.
                    String orgLogoUpdate = PrefsManager.read("orglogo", "");
                    if (!orgLogoUpdate.equals("") && !orgLogoUpdate.equals("null")) {
                        logoImageView.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(orgLogoUpdate)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.loading)
                                .into(logoImageView);
                    } else {
                        logoImageView.setVisibility(View.GONE);
                    }
                    // On success the CNIC field and Go button are enabled, products are requested
                    // and nav_org is hidden; the else branch disables both controls, shows nav_org
                    // and displays the server message.
                    cnicEditText.setEnabled(true);
                    goButton.setEnabled(true);
                    getProductList();
                    navMenu.findItem(R.id.nav_org).setVisible(false);
                } else {
                    navMenu.findItem(R.id.nav_org).setVisible(true);
                    cnicEditText.setEnabled(false);
                    goButton.setEnabled(false);
                    Utilss.showErrorDialog(this, response.getString("message"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Any failed request, whatever its tag, dismisses the spinner and shows the error text.
     * Nothing is retried, so a failed organization load leaves the products unloaded.
     */
    @Override
    public void onFailure(String error, String requestTag) {
        dialog.dismiss();
        Utilss.showErrorDialog(this, error);
    }


    /**
     * Looks up the street address for the current GPS position and stores position and address in
     * prefs. The prefs change only if getFromLocation finds an address. On IOException, or when
     * none is found, the earlier values stay.
     */
    private void setMyLocation() {
        // GPSTracker coordinates are read once, and the address lookup below is made for that
        // single point.
        GPSTracker gps = new GPSTracker(this);

        double lat = gps.getLatitude();
        double lng = gps.getLongitude();

        // Both branches run the same one-result Geocoder lookup and differ only in what they
        // store. The branch taken with no connection keeps lat, lng and address; the other also
        // stores country and city. An empty result makes get(0) throw IndexOutOfBoundsException,
        // which is caught before any write.
        if (!Utilss.IsInternetAvailable(StoreMainActivity.this)) {
            String completeAddress;


            Geocoder gcd = new Geocoder(this);
            List<Address> addresses;
            try {
                addresses = gcd.getFromLocation(lat, lng, 1);
                completeAddress = addresses.get(0).getAddressLine(0);

                PrefsManager.write("lng", String.valueOf(lng));
                PrefsManager.write("lat", String.valueOf(lat));
                PrefsManager.write("address", completeAddress);
                Log.e("Loc", "Lat: " + PrefsManager.read("lat", "") +
                        "  Lat: " + PrefsManager.read("lng", "") +
                        "  Add: " + PrefsManager.read("address", ""));

            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            String countryName;
            String cityName;
            String areaName;

            String completeAddress;


            Geocoder gcd = new Geocoder(this);
            List<Address> addresses;
            try {
                addresses = gcd.getFromLocation(lat, lng, 1);
                countryName = addresses.get(0).getCountryName();
                cityName = addresses.get(0).getLocality();
                completeAddress = addresses.get(0).getAddressLine(0);
                areaName = addresses.get(0).getAdminArea();

                PrefsManager.write("lng", String.valueOf(lng));
                PrefsManager.write("lat", String.valueOf(lat));
                PrefsManager.write("country", countryName);
                PrefsManager.write("city", cityName);
                PrefsManager.write("address", completeAddress);
                Log.e("Loc", "Lat: " + PrefsManager.read("lat", "") +
                        "  Lat: " + PrefsManager.read("lng", "") +
                        "  Add: " + PrefsManager.read("address", ""));

            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Confirmed logout clears all prefs, stops LocationService, opens LoginActivity and finishes.
     * The dialog is not cancelable, so only the close icon, No or Yes dismiss it.
     */
    private void showDialogLogout() {

        final LayoutInflater inflater = LayoutInflater.from(StoreMainActivity.this);

        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.confirmation, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(StoreMainActivity.this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        ImageView dialogClose = view.findViewById(R.id.dialogClose);

        dialogTitle.setText("Logout");

        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView dialogTextView = view.findViewById(R.id.dialogTextView);
        dialogTextView.setText("Are you sure you want to logout?");

        Button yesBtn = view.findViewById(R.id.yesBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PrefsManager.clear();
                stopService(new Intent(getApplicationContext(), LocationService.class));
                Intent intent = new Intent(StoreMainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        Button noBtn = view.findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shown when GPS is off; OK opens the system location settings. Nothing here resumes the
     * submit, so the user returns and taps Go again.
     */
    private void showSetting() {
        final LayoutInflater inflater = LayoutInflater.from(StoreMainActivity.this);
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.location_dialog, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StoreMainActivity.this);
        builder.setView(dialogView);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        TextView messageTV = dialogView.findViewById(R.id.messageTV);
        TextView title = dialogView.findViewById(R.id.title);
        Button okBtn = dialogView.findViewById(R.id.okBtn);
        Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);

        okBtn.setText("Location Settings");
        title.setText("Enable Location");
        messageTV.setText("Your location settings is set to 'Off'.Please enable location settings to use this app.");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settings);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Joins the entries of barCodeList into two comma lists that line up by position, so the n-th
     * id goes with the n-th quantity. For entries (ID 4, Quantity 2) and (ID 9, Quantity 1), the
     * loop builds "4,9," and "2,1,", and the trailing commas are then cut off. The two TextViews
     * only serve as buffers, emptied at the start of each submit.
     */
    private void submitProduct() {
        itemIdView.setText("");
        quantityView.setText("");
        // Each entry adds its ID and its Quantity followed by a comma, so the order of barCodeList
        // sets the order of both lists.
        for (int i = 0; i < barCodeList.size(); i++) {
            itemIdView.append(barCodeList.get(i).ID + ",");
            quantityView.append(barCodeList.get(i).Quantity + ",");
        }

        itemIds = itemIdView.getText().toString();
        itemIds = itemIds.substring(0, itemIds.length() - 1);
        Log.e("ids", itemIds);
        quantities = quantityView.getText().toString();
        quantities = quantities.substring(0, quantities.length() - 1);
        Log.e("quantity", quantities);
        // The spinner shown here is dismissed by whichever of onSuccess or onFailure receives tag
        // "2".
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("process", "ADD_TRANSACTION");
        params.put("userid", userId);
        params.put("plattype", Constant.plattype);
        params.put("orgid", PrefsManager.read("ORGID", ""));
        params.put("benecnic", cnicEditText.getText().toString());
        params.put("benename", nameEditText.getText().toString());
        params.put("comment_text", commentEditText.getText().toString());
        params.put("itemid", itemIds);
        params.put("quantity", quantities);
        // These location values are the ones setMyLocation stored just before. If that lookup
        // threw or found no address, whatever was stored earlier is sent, or "" if nothing was.
        params.put("loc_lat", PrefsManager.read("lat",""));
        params.put("loc_lng", PrefsManager.read("lng",""));
        params.put("loc_text", PrefsManager.read("address",""));

        // Tag "2" sends the reply to the submit branch of onSuccess, or to onFailure on error.
        new NetworkManager(StoreMainActivity.this, StoreMainActivity.this, "2", Constant.HomeUrl, params, userToken);
    }


}
