// Stand-in for the host platform's service output configuration of a source file.
package com.pb.spectrum.productsdk.profiling.rule.iometadata;

import java.io.Serializable;
import java.util.List;

public class ServiceConfiguration implements Serializable {

    private String filename;
    private List<ServiceMapping> mapping;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List<ServiceMapping> getMapping() {
        return mapping;
    }

    public void setMapping(List<ServiceMapping> mapping) {
        this.mapping = mapping;
    }
}
