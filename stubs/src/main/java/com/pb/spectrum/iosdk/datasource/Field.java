// Stand-in for the host platform's column of a data source table.
package com.pb.spectrum.iosdk.datasource;

import java.io.Serializable;

public class Field implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
