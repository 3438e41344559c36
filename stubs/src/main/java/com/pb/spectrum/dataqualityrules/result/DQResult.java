// Stand-in for the host platform's result of a rule on a profile run.
package com.pb.spectrum.dataqualityrules.result;

import java.io.Serializable;

public class DQResult implements Serializable {

    private final long validRecords;
    private final long totalRecords;

    public DQResult(long validRecords, long totalRecords) {
        this.validRecords = validRecords;
        this.totalRecords = totalRecords;
    }

    public long getValidRecords() {
        return validRecords;
    }

    public long getTotalRecords() {
        return totalRecords;
    }
}
