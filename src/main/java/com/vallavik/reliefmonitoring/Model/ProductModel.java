/*
 * A product record of public strings plus a checked flag behind isChecked and setChecked.
 * ProductRecViewAdapter shows Name and copies ID and Name into store entries.
 */
package com.vallavik.reliefmonitoring.Model;

import java.io.Serializable;

public class ProductModel implements Serializable {

    public String sdt;
    public String Name;
    public String ID;
    public String DeletedDate;
    public String ItemStatus;
    public String UpdatedDate;
    public String ItemDescription;
    boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
