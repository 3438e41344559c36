// Stand-in for the host platform's output field of a service.
package com.pb.spectrum.productsdk.profiling.rule.iometadata;

import java.io.Serializable;

public class ServiceOutputField implements Serializable {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
