// Stand-in for the host platform's table of a source config.
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.iosdk.datasource.Field;

import java.io.Serializable;
import java.util.List;

public class Table implements Serializable {

    private String name;
    private List<Field> columns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Field> getColumns() {
        return columns;
    }

    public void setColumns(List<Field> columns) {
        this.columns = columns;
    }
}
