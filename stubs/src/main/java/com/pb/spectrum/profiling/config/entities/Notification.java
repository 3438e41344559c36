// Stand-in for the host platform's e-mail notification settings.
package com.pb.spectrum.profiling.config.entities;

import java.io.Serializable;
import java.util.List;

public class Notification implements Serializable {

    private boolean enable;
    private List<String> emailIds;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<String> getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(List<String> emailIds) {
        this.emailIds = emailIds;
    }
}
