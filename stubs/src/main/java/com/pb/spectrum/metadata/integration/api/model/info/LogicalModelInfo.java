// Stand-in for the host platform's description of a logical data model.
package com.pb.spectrum.metadata.integration.api.model.info;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("logical")
public class LogicalModelInfo extends ModelInfo {
}
