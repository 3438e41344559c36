// Stand-in for the host platform's malformed records of a table: its columns and the fields of
// each malformed row.
package com.pb.spectrum.dataqualityrules.result;

import java.util.List;

public class MalformedResults extends DQResultPreview {

    public MalformedResults(List<String> columns, List<List<String>> rows) {
        super(columns, rows);
    }
}
