package com.apptimize;

/**
 * Exception carrying an error message.
 *
 * @see DrawableException
 */
@SuppressWarnings("serial")
public class ApptimizeException2 extends Exception
{
    /**
     * Construct an instance of ApptimizeException2, with a specific message.
     *
     * @param message An error message describing details of the exception.
     */
    public ApptimizeException2(String message)
    {
        super(message);
    }
}
