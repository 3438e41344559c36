// Stand-in for the host platform's service of a service configuration and its output fields.
package com.pb.spectrum.productsdk.profiling.rule.iometadata;

import java.io.Serializable;
import java.util.List;

public class ServiceMapping implements Serializable {

    private String servicename;
    private List<ServiceOutputField> serviceoutputfields;

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public List<ServiceOutputField> getServiceoutputfields() {
        return serviceoutputfields;
    }

    public void setServiceoutputfields(List<ServiceOutputField> serviceoutputfields) {
        this.serviceoutputfields = serviceoutputfields;
    }
}
