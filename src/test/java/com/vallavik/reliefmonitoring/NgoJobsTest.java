package com.vallavik.reliefmonitoring;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Activities.Ngo.NgoMainActivity;
import com.vallavik.reliefmonitoring.Activities.Ngo.NgoRationDetail;
import com.vallavik.reliefmonitoring.Model.RationModel;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.Utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NgoJobsTest extends JobTest {

    private static final String CNIC = "12345-1234567-1";

    private static JSONObject pack(String id, String name, String price) throws Exception {
        return new JSONObject().put("PackageId", id).put("PackageName", name).put("PackageDesc", "Flour and rice")
                .put("FamilyCovered", "5").put("PackagePrice", price).put("PackageValidity", "30")
                .put("PackageStatus", "1").put("url", "");
    }

    /** Two groups of packages, three in all. */
    private static JSONArray packages() throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("Packages", new JSONArray().put(pack("P1", "Small", "1500")).put(pack("P2", "Family", "2500"))))
                .put(new JSONObject().put("Packages", new JSONArray().put(pack("P3", "Large", "4000"))));
    }

    /** The NGO screen after an NGO login, its organization and packages loaded. */
    private NgoMainActivity openNgoScreen() throws Exception {
        signIn("1");
        reply("1", "ok", new JSONArray().put(new JSONObject().put("org_id", "12").put("org_name", "Helping Hands").put("org_logo", "")));
        reply("1", "ok", packages());
        NgoMainActivity ngo = open(NgoMainActivity.class);
        final RecyclerView rows = ngo.findViewById(R.id.rationList);
        waitUntil(() -> rows.getChildCount() == 3);
        return ngo;
    }

    private static JSONObject eligibility(boolean eligible, boolean added, String name) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"OrganizationName", "PackageName", "PackageDesc", "FamilyCovered", "PackageValidity",
                "PackagePrice", "TransactionDate", "BenefieciaryCnic", "RemainingValidity"}) {
            data.put(key, eligible ? "" : key.substring(0, 3));
        }
        return data.put("BenefieciaryName", name).put("Eligible", String.valueOf(eligible)).put("Added", String.valueOf(added));
    }

    private void checkCnic(NgoMainActivity ngo, JSONObject data) throws Exception {
        reply("1", "ok", data);
        EditText cnic = ngo.findViewById(R.id.cnicET);
        cnic.setText("");
        type(cnic, "1234512345671");
        assertEquals(CNIC, cnic.getText().toString());
        Map<String, String> form = takeForm();
        assertEquals("BENEFIECIARY_ELIGIBILITY", form.get("process"));
        assertEquals(CNIC, form.get("benecnic"));
        final View status = ngo.findViewById(R.id.statusLayout);
        waitUntil(() -> status.getVisibility() == View.VISIBLE);
    }

    @Test
    public void startLoadsTheOrganizationThenAllItsPackages() throws Exception {
        NgoMainActivity ngo = openNgoScreen();
        assertEquals("LIST_ALL_MEMBER_ORG", takeForm().get("process"));
        Map<String, String> form = takeForm();
        assertEquals("LIST_PACKAGES_FOR_NGO", form.get("process"));
        assertEquals("12", form.get("orgid"));
        assertEquals("Helping Hands", ((TextView) ngo.findViewById(R.id.companyName)).getText().toString());
        assertTrue(ngo.findViewById(R.id.issueBtn).isEnabled());
    }

    @Test
    public void withoutAnOrganizationIssueStaysDisabled() throws Exception {
        signIn("1");
        reply("0", "You are not a member of any organization", null);
        final NgoMainActivity ngo = open(NgoMainActivity.class);
        waitUntil(() -> "You are not a member of any organization".equals(dialogMessage()));
        assertFalse(ngo.findViewById(R.id.issueBtn).isEnabled());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void onePackageIsChosenAtATimeAndARowOpensItsDetail() throws Exception {
        NgoMainActivity ngo = openNgoScreen();
        RecyclerView rows = ngo.findViewById(R.id.rationList);
        CheckBox first = rows.getChildAt(0).findViewById(R.id.descTv);
        CheckBox second = rows.getChildAt(1).findViewById(R.id.descTv);
        first.performClick();
        second.performClick();
        assertFalse(first.isChecked());
        assertEquals("1", PrefsManager.read("isRation", ""));
        assertEquals("P2", PrefsManager.read("rationId", ""));
        second.performClick();
        assertEquals("0", PrefsManager.read("isRation", ""));
        first.performClick();
        CheckBox reused = reuse(rows, 0, 2).findViewById(R.id.descTv);
        reused.performClick();
        assertTrue(reused.isChecked());
        assertEquals("P3", PrefsManager.read("rationId", ""));

        rows.getChildAt(2).performClick();
        Intent detail = waitForScreen(ngo);
        assertEquals(NgoRationDetail.class.getName(), screenName(detail));
        assertEquals("P3", ((RationModel) detail.getSerializableExtra("OBJ")).PackageId);
        reply("1", "ok", packages());
        NgoRationDetail screen = open(detail);
        assertEquals("Large", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        final RecyclerView detailRows = screen.findViewById(R.id.rationDetailList);
        waitUntil(() -> detailRows.getChildCount() == 3);
        assertEquals("Rs 2,500", ((TextView) detailRows.getChildAt(1).findViewById(R.id.org_price)).getText().toString());

        detailRows.getChildAt(0).findViewById(R.id.descTv).performClick();
        CheckBox reusedDetail = reuse(detailRows, 0, 2).findViewById(R.id.descTv);
        assertFalse(reusedDetail.isChecked());
        reusedDetail.performClick();
        assertTrue(reusedDetail.isChecked());

        reply("1", "ok", new JSONArray().put(new JSONObject().put("Packages", new JSONArray().put(pack("P1", "Small", "1500")))));
        NgoRationDetail shorter = open(detail);
        final RecyclerView shorterRows = shorter.findViewById(R.id.rationDetailList);
        waitUntil(() -> shorterRows.getChildCount() == 1);
        CheckBox only = shorterRows.getChildAt(0).findViewById(R.id.descTv);
        only.performClick();
        assertTrue(only.isChecked());
    }

    @Test
    public void cnicCheckShowsEligibilityAndLocksAKnownName() throws Exception {
        NgoMainActivity ngo = openNgoScreen();
        takeForm();
        takeForm();
        TextView status = ngo.findViewById(R.id.cnicStatusTV);
        EditText name = ngo.findViewById(R.id.nameET);

        checkCnic(ngo, eligibility(true, false, ""));
        assertEquals(Color.parseColor("#00BA00"), status.getCurrentTextColor());
        assertEquals(CNIC + " is eligible for ration pack", status.getText().toString());
        assertTrue(name.isEnabled());
        assertEquals("", name.getText().toString());
        assertEquals(View.VISIBLE, ngo.findViewById(R.id.goBtn).getVisibility());

        ngo.findViewById(R.id.statusLayout).setVisibility(View.GONE);
        checkCnic(ngo, eligibility(false, true, "Bilal"));
        assertEquals(Color.parseColor("#FF0100"), status.getCurrentTextColor());
        assertTrue(status.getText().toString().contains("Bilal is not eligible"));
        assertFalse(name.isEnabled());
        assertEquals("Bilal", name.getText().toString());
        assertEquals(View.GONE, ngo.findViewById(R.id.goBtn).getVisibility());
    }

    @Test
    public void goAddsTheBeneficiaryAndLocksTheName() throws Exception {
        final NgoMainActivity ngo = openNgoScreen();
        takeForm();
        takeForm();
        checkCnic(ngo, eligibility(true, false, ""));
        ngo.findViewById(R.id.goBtn).performClick();
        assertEquals("Please Enter Beneficiary Name", dialogMessage());
        assertEquals(3, server.getRequestCount());

        reply("1", "Beneficiary added", null);
        ((EditText) ngo.findViewById(R.id.nameET)).setText("Bilal");
        ngo.findViewById(R.id.goBtn).performClick();
        Map<String, String> form = takeForm();
        assertEquals("ADD_BENEFIECIARY", form.get("process"));
        assertEquals("Bilal", form.get("benename"));
        assertEquals(CNIC, form.get("benecnic"));
        waitUntil(() -> ngo.findViewById(R.id.goBtn).getVisibility() == View.GONE);
        assertFalse(ngo.findViewById(R.id.nameET).isEnabled());
    }

    @Test
    public void issueSendsTheChosenPackageWithTheLocationAndShowsARefusal() throws Exception {
        NgoMainActivity ngo = openNgoScreen();
        takeForm();
        takeForm();
        checkCnic(ngo, eligibility(true, false, ""));
        ((EditText) ngo.findViewById(R.id.nameET)).setText("Bilal");
        ((EditText) ngo.findViewById(R.id.commentET)).setText("Family of five");

        givenLocation(false);
        ngo.findViewById(R.id.issueBtn).performClick();
        assertTrue(dialogMessage().startsWith("Your location settings is set to 'Off'"));
        givenLocation(true);
        ngo.findViewById(R.id.issueBtn).performClick();
        assertEquals("Please Select Ration Package", dialogMessage());
        assertEquals(3, server.getRequestCount());

        RecyclerView rows = ngo.findViewById(R.id.rationList);
        rows.getChildAt(1).findViewById(R.id.descTv).performClick();
        GeocoderWithAnAddress.none = true;
        online(false);
        ngo.findViewById(R.id.issueBtn).performClick();
        assertEquals(Constant.NoInternet, dialogMessage());
        online(true);
        reply("0", "Bilal got a pack 3 days ago", null);
        ngo.findViewById(R.id.issueBtn).performClick();
        Map<String, String> form = takeForm();
        assertEquals("ADD_TRANSACTION", form.get("process"));
        waitUntil(() -> "Bilal got a pack 3 days ago".equals(dialogMessage()));

        GeocoderWithAnAddress.none = false;
        reply("1", "Ration issued", null);
        ngo.findViewById(R.id.issueBtn).performClick();
        form = takeForm();
        assertEquals("ADD_TRANSACTION", form.get("process"));
        assertEquals("P2", form.get("pkgid"));
        assertEquals("12", form.get("orgid"));
        assertEquals(CNIC, form.get("benecnic"));
        assertEquals("Bilal", form.get("benename"));
        assertEquals("Family of five", form.get("comment_text"));
        assertEquals("31.5", form.get("loc_lat"));
        assertEquals("74.25", form.get("loc_lng"));
        assertEquals("Mall Road, Lahore", form.get("loc_text"));
        waitUntil(() -> "Ration issued".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("0", PrefsManager.read("isRation", ""));
        assertEquals(NgoMainActivity.class.getName(), screenName(waitForScreen(ngo)));
    }
}
