// Stand-in for the host platform's source of a profile that is a data model.
package com.pb.spectrum.profiling.api;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

@JsonTypeName("model")
public class ModelSourceConfig extends SourceConfig {

    private ModelInfo modelInfo;

    public ModelInfo getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelInfo modelInfo) {
        this.modelInfo = modelInfo;
    }
}
