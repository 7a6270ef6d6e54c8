/*
 * One product chosen for the store list, with the Quantity typed for it. ProductRecViewAdapter
 * creates these and adds them to StoreMainActivity.barCodeList.
 */
package com.vallavik.reliefmonitoring.Model;

import java.io.Serializable;

public class ProductModelForStore implements Serializable {

    public String Name;
    public String ID;
    public String Quantity;
    boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
