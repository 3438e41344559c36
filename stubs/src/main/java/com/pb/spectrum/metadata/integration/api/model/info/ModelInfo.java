// Stand-in for the host platform's description of a data model; posted JSON names a logical model
// with "type": "logical".
package com.pb.spectrum.metadata.integration.api.model.info;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = ModelInfo.class)
@JsonSubTypes(@JsonSubTypes.Type(LogicalModelInfo.class))
public class ModelInfo implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
