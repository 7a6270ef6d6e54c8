/*
 * Pairs an industry name with its id. toString returns only the industry, so anything that prints
 * items with toString shows that name.
 */
package com.vallavik.reliefmonitoring.Model;

import java.io.Serializable;

public class OrgTypeModel implements Serializable {
    public String industry;
    public String id;



    @Override
    public String toString() {
        return (industry);
    }
}
