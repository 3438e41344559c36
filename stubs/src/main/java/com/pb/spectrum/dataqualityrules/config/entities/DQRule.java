// Stand-in for the host platform's data quality rule.
package com.pb.spectrum.dataqualityrules.config.entities;

import java.io.Serializable;

public class DQRule implements Serializable {

    private String ruleName;
    private String tableName;
    private String description;

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
