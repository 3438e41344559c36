package com.pb.spectrum.scorecard.exception;

/**
 * Unchecked, so callers need not declare it; used for scorecard failures such as a duplicate
 * scorecard name.
 */
public class ScorecardRuntimeException extends RuntimeException 
{
    /**
     * Constructor that takes a cause
     * 
     * @param cause Cause of the exception
     */
    public ScorecardRuntimeException(Throwable cause) 
    {
        super(cause);
    }
    
    /**
     * Constructor that takes an error message and a cause
     * 
     * @param message message for the error
     * @param cause Cause of the exception
     */
    public ScorecardRuntimeException (String message, Throwable cause) 
    {
        super(message, cause);
    }
    
    /**
     * Constructor that takes an error message
     * @param message message for the error
     */
    public ScorecardRuntimeException (String message) 
    {
        // Passing an explicit null cause means initCause cannot be called later on this instance.
        super(message, null);
    }
}
