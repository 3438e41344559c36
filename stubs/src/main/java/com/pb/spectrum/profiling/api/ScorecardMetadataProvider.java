// Stand-in for the host platform's interface through which it asks the module for scorecards.
package com.pb.spectrum.profiling.api;

import java.util.List;

public interface ScorecardMetadataProvider {
    List<ScorecardConfig> getLatestScorecardInfo(List<String> logicalModelEntityKeys);
}
