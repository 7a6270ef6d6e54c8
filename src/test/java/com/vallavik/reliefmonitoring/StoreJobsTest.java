package com.vallavik.reliefmonitoring;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.vallavik.reliefmonitoring.Activities.General.LoginActivity;
import com.vallavik.reliefmonitoring.Activities.Store.OrgNewActivity;
import com.vallavik.reliefmonitoring.Activities.Store.StoreMainActivity;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.Utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreJobsTest extends JobTest {

    private static final String CNIC = "12345-1234567-1";

    /** The store screen after a store login, its organization and three items loaded. */
    private StoreMainActivity openStoreScreen() throws Exception {
        reply("1", "ok", new JSONArray().put(new JSONObject().put("org_id", "20").put("org_name", "City Store").put("org_logo", "")));
        JSONArray items = new JSONArray();
        for (String name : new String[]{"Flour", "Rice", "Oil"}) {
            items.put(new JSONObject().put("ID", String.valueOf(items.length() + 1)).put("Name", name).put("ItemDescription", name)
                    .put("sdt", "").put("UpdatedDate", "").put("DeletedDate", ""));
        }
        reply("1", "ok", items);
        StoreMainActivity store = open(StoreMainActivity.class);
        final RecyclerView rows = store.findViewById(R.id.productList);
        waitUntil(() -> rows.getChildCount() == 3);
        return store;
    }

    private static void tick(StoreMainActivity store, int row, String quantity) {
        View item = ((RecyclerView) store.findViewById(R.id.productList)).getChildAt(row);
        ((EditText) item.findViewById(R.id.quantity)).setText(quantity);
        item.findViewById(R.id.descTv).performClick();
    }

    private Map<String, String> issue(StoreMainActivity store) throws Exception {
        ((EditText) store.findViewById(R.id.cnicET)).setText(CNIC);
        ((EditText) store.findViewById(R.id.nameET)).setText("Bilal");
        ((EditText) store.findViewById(R.id.commentET)).setText("Two children");
        store.findViewById(R.id.goBtn).performClick();
        takeForm();
        takeForm();
        Map<String, String> form = takeForm();
        assertEquals("ADD_TRANSACTION", form.get("process"));
        assertEquals("20", form.get("orgid"));
        assertEquals(CNIC, form.get("benecnic"));
        assertEquals("Bilal", form.get("benename"));
        assertEquals("Two children", form.get("comment_text"));
        assertEquals("31.5", form.get("loc_lat"));
        assertEquals("Mall Road, Lahore", form.get("loc_text"));
        return form;
    }

    @Test
    public void startLoadsTheOrganizationThenTheItems() throws Exception {
        signIn("2");
        StoreMainActivity store = openStoreScreen();
        assertEquals("LIST_ALL_MEMBER_ORG", takeForm().get("process"));
        assertEquals("LIST_ITEMS", takeForm().get("process"));
        assertEquals("City Store", ((TextView) store.findViewById(R.id.companyName)).getText().toString());
        assertTrue(store.findViewById(R.id.cnicET).isEnabled());
        assertTrue(store.findViewById(R.id.goBtn).isEnabled());
        NavigationView drawer = store.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_org).isVisible());
    }

    @Test
    public void goSendsOnlyTheTickedItemsOfEachTransaction() throws Exception {
        signIn("2");
        givenLocation(true);
        StoreMainActivity store = openStoreScreen();
        store.findViewById(R.id.goBtn).performClick();
        assertEquals("Please Select Product", dialogMessage());
        tick(store, 0, "");
        assertEquals("Enter Quantity First", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) ((RecyclerView) store.findViewById(R.id.productList)).getChildAt(0).findViewById(R.id.descTv)).isChecked());

        tick(store, 0, "5");
        tick(store, 1, "3");
        tick(store, 2, "2");
        tick(store, 2, "2");
        RecyclerView rows = store.findViewById(R.id.productList);
        View reused = reuse(rows, 0, 2);
        assertFalse(((CheckBox) reused.findViewById(R.id.descTv)).isChecked());
        assertEquals("", ((EditText) reused.findViewById(R.id.quantity)).getText().toString());
        reuse(rows, 0, 0);
        assertTrue(((CheckBox) reused.findViewById(R.id.descTv)).isChecked());
        assertEquals("5", ((EditText) reused.findViewById(R.id.quantity)).getText().toString());
        reply("1", "Items issued", null);
        Map<String, String> form = issue(store);
        assertEquals("1,2", form.get("itemid"));
        assertEquals("5,3", form.get("quantity"));
        waitUntil(() -> "Items issued".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        Intent reopened = waitForScreen(store);
        assertEquals(StoreMainActivity.class.getName(), screenName(reopened));

        store = openStoreScreen();
        tick(store, 2, "4");
        reply("1", "Items issued", null);
        form = issue(store);
        assertEquals("3", form.get("itemid"));
        assertEquals("4", form.get("quantity"));
        waitUntil(() -> "Items issued".equals(dialogMessage()));
    }

    @Test
    public void aRefusedTransactionSaysWhyAndGoesAgainWithTheSameItems() throws Exception {
        signIn("2");
        givenLocation(true);
        GeocoderWithAnAddress.none = true;
        StoreMainActivity store = openStoreScreen();
        takeForm();
        takeForm();
        tick(store, 0, "5");
        tick(store, 1, "3");
        ((EditText) store.findViewById(R.id.cnicET)).setText(CNIC);
        ((EditText) store.findViewById(R.id.nameET)).setText("Bilal");
        online(false);
        store.findViewById(R.id.goBtn).performClick();
        assertEquals(Constant.NoInternet, dialogMessage());

        online(true);
        reply("0", "Bilal got these items today", null);
        store.findViewById(R.id.goBtn).performClick();
        Map<String, String> form = takeForm();
        assertEquals("1,2", form.get("itemid"));
        assertEquals("5,3", form.get("quantity"));
        assertEquals("", form.get("loc_text"));
        waitUntil(() -> "Bilal got these items today".equals(dialogMessage()));
    }

    /** Fills the new-organization form once the industries have loaded, type left unchosen. */
    private static Spinner fillOrganization(OrgNewActivity org) throws Exception {
        final Spinner types = org.findViewById(R.id.typeSpinner);
        waitUntil(() -> types.getCount() == 3);
        assertEquals("Select Type", types.getItemAtPosition(0).toString());
        ((EditText) org.findViewById(R.id.nameET)).setText("Care Foundation");
        ((EditText) org.findViewById(R.id.descriptionET)).setText("Food for families");
        return types;
    }

    private void replyIndustries() throws Exception {
        reply("1", "ok", new JSONArray().put(new JSONObject().put("id", "1").put("industry", "NGO"))
                .put(new JSONObject().put("id", "2").put("industry", "Store")));
    }

    @Test
    public void aStoreMemberWithoutAnOrganizationAddsOneWithoutALogo() throws Exception {
        signIn("2");
        reply("0", "Please add your organization", null);
        StoreMainActivity store = open(StoreMainActivity.class);
        waitUntil(() -> "Please add your organization".equals(dialogMessage()));
        assertFalse(store.findViewById(R.id.cnicET).isEnabled());
        assertFalse(store.findViewById(R.id.goBtn).isEnabled());
        NavigationView drawer = store.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_org).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_org, 0);

        replyIndustries();
        OrgNewActivity org = open(waitForScreen(store));
        takeForm();
        assertEquals("ALL_INDUSTRIES", takeForm().get("process"));
        Spinner types = fillOrganization(org);
        org.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please Select Organization Type", dialogMessage());

        types.setSelection(2);
        reply("0", "This organization exists already", null);
        org.findViewById(R.id.submitBtn).performClick();
        assertEquals("ADD_ORG", takeForm().get("process"));
        waitUntil(() -> "This organization exists already".equals(dialogMessage()));
        reply("1", "Organization added", null);
        org.findViewById(R.id.submitBtn).performClick();
        Map<String, String> form = takeForm();
        assertEquals("ADD_ORG", form.get("process"));
        assertEquals("7", form.get("userid"));
        assertEquals("03001234567", form.get("subemail"));
        assertEquals("2", form.get("orgindustryid"));
        assertEquals("Care Foundation", form.get("orgname"));
        assertEquals("Food for families", form.get("orgdesc"));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("", PrefsManager.read("UserId", ""));
        assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(org)));
    }

    /** Native graphics: the screen shows the picked logo, which Robolectric's legacy mode can't decode. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUserWithoutAnOrganizationUploadsACroppedLogoWithIt() throws Exception {
        reply("1", "Welcome", "Asad|7|token-7||03001234567|||||0");
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.emailET)).setText("03001234567");
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret1");
        login.findViewById(R.id.loginBtn).performClick();
        Intent next = waitForScreen(login);
        assertEquals(OrgNewActivity.class.getName(), screenName(next));
        replyIndustries();
        OrgNewActivity org = open(next);
        Spinner types = fillOrganization(org);
        types.setSelection(1);

        org.findViewById(R.id.imageAttachBtn).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(org).getNextStartedActivityForResult();
        CropImageActivity cropper = open(crop.intent);
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream logo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
        shadowOf(cropper.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(logo.toByteArray()));
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(org).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, org.findViewById(R.id.logoImageView).getVisibility());

        server.enqueue(new MockResponse().setResponseCode(500));
        org.findViewById(R.id.submitBtn).performClick();
        takeForm();
        takeForm();
        assertTrue(takeForm().get("body").contains("ADD_ORG"));
        waitUntil(() -> "The server could not be found. Please try again after some time!!".equals(dialogMessage()));
        reply("1", "Organization added", null);
        org.findViewById(R.id.submitBtn).performClick();
        Map<String, String> upload = takeForm();
        String body = upload.get("body");
        assertTrue(body.contains("IHDR"));
        assertTrue(body.contains("name=\"file\"; filename=\"cropped"));
        assertTrue(body.contains("ADD_ORG"));
        assertTrue(body.contains("Care Foundation"));
        assertTrue(body.contains("Food for families"));
        assertEquals("token-7", upload.get("x-access-token"));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(org)));
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void leavingTheNewOrganizationScreenEndsTheSession() throws Exception {
        for (boolean arrow : new boolean[]{false, true}) {
            signIn("0");
            OrgNewActivity org = open(OrgNewActivity.class);
            if (arrow) {
                org.findViewById(R.id.arrow).performClick();
            } else {
                org.onBackPressed();
            }
            assertEquals("", PrefsManager.read("UserId", ""));
            assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(org)));
        }
    }
}
