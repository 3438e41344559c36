// Stand-in for the host platform's source of a profile: a data source and its tables. Posted JSON
// names a model source with "type": "model".
package com.pb.spectrum.profiling.api;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = SourceConfig.class)
@JsonSubTypes(@JsonSubTypes.Type(ModelSourceConfig.class))
public class SourceConfig implements Serializable {

    private String dataSource;
    private List<Table> tables;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }
}
