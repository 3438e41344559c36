// Stand-in for the host platform's profiling task.
package com.pb.spectrum.profiling.api;

import com.pb.spectrum.productsdk.profiling.rule.iometadata.ServiceConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfilingTask implements Serializable {

    private SamplingConfiguration samplingConfiguration;
    private final List<ProfilingTaskType> types = new ArrayList<>();
    private SourceConfig sourceConfig;
    private List<ServiceConfiguration> serviceConfiguration;

    public void setSamplingConfiguration(SamplingConfiguration samplingConfiguration) {
        this.samplingConfiguration = samplingConfiguration;
    }

    public void addType(ProfilingTaskType type) {
        types.add(type);
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void setServiceConfiguration(List<ServiceConfiguration> serviceConfiguration) {
        this.serviceConfiguration = serviceConfiguration;
    }
}
