// Stand-in for the host platform's failure to read a profile run's results.
package com.pb.spectrum.profiling.exception;

public class IntegrationException extends Exception {

    public IntegrationException(String message) {
        super(message);
    }
}
