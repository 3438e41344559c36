// Stand-in for the host platform's record preview: the columns and the rows returned.
package com.pb.spectrum.dataqualityrules.result;

import java.io.Serializable;
import java.util.List;

public class DQResultPreview implements Serializable {

    private final List<String> columns;
    private final List<List<String>> rows;

    public DQResultPreview(List<String> columns, List<List<String>> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<List<String>> getRows() {
        return rows;
    }
}
