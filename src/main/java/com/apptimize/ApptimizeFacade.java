/*
 * Public static wrapper that forwards straight to Apptimize.reset.
 */
package com.apptimize;

public class ApptimizeFacade
{
    public static void reset()
    {
        Apptimize.reset();
    }
}
