// Stand-in for the host platform's failure to submit a profile.
package com.pb.spectrum.profiling.common;

public class ProfilingException extends RuntimeException {

    public ProfilingException(String message, Throwable cause) {
        super(message, cause);
    }
}
