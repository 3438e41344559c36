// Stand-in for the host platform's licence server. No licence is installed here, so every check
// is refused; nothing switches this off.
package com.pb.spectrum.profiling.common.license;

import com.g1.dcg.license.LicenseException;

public class ProfilerLicenseManagerProvider {

    public void checkLicense() throws LicenseException {
        throw new LicenseException("Licence check failed", new IllegalStateException("No licence is installed for data profiling"));
    }
}
