/*
 * One ration package with its organisation and one item's details, all held as strings, plus a
 * checked flag that RationDetailRecViewAdapter uses to keep a single package selected.
 */
package com.vallavik.reliefmonitoring.Model;

import java.io.Serializable;

public class RationDetailModel implements Serializable {

    public String PackageId ;
    public String PackageName;
    /**
     * Must hold a whole number within int range, because RationDetailRecViewAdapter parses it with
     * Integer.parseInt.
     */
    public String PackagePrice ;
    public String PackageDesc;
    public String PackageValidity;
    public String PackageStatus ;
    public String FamilyCovered;
    public String OrgId;
    public String OrganizationName;
    public String PackageItemId;
    public String ItemName;
    public String ItemQuantity ;
    public String ItemWeight;
    public String ItemWeightUnit;
    public String PackageItems ;
    boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
