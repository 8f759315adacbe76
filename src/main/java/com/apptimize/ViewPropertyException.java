package com.apptimize;

/**
 * Exception carrying an error message.
 *
 * @see DrawableException
 */
@SuppressWarnings("serial")
public class ViewPropertyException extends Exception
{
    /**
     * Construct an instance of ViewPropertyException, with a specific message.
     *
     * @param message An error message describing details of the exception.
     */
    public ViewPropertyException(String message)
    {
        super(message);
    }
}
