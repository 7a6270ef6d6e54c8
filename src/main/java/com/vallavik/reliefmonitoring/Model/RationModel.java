/*
 * Carries the same package, organisation and item fields as RationDetailModel, plus url and a
 * checked flag behind isChecked and setChecked. Every value is a string, so numbers such as
 * PackagePrice and ItemQuantity must be parsed before any arithmetic.
 */
package com.vallavik.reliefmonitoring.Model;

import java.io.Serializable;

public class RationModel implements Serializable {

    public String url;
    public String PackageId ;
    public String PackageName;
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
