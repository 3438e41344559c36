// Stand-in for the host platform's sampling of a profiling task.
package com.pb.spectrum.profiling.api;

import java.io.Serializable;
import java.util.Map;

public class SamplingConfiguration implements Serializable {

    private String type;
    private Map<String, String> configuration;

    public void setType(String type) {
        this.type = type;
    }

    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = configuration;
    }
}
