package com.apptimize;

/**
 * Thrown when the library is given a setting it cannot use, such as an unknown property key.
 */
@SuppressWarnings("serial")
public class ApptimizeException extends RuntimeException
{
    public ApptimizeException(String message)
    {
        super(message);
    }
}
