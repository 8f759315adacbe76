/*
 * Converts integer values between pixels and density-independent units with a fixed scale factor
 * taken from display metrics.
 */
package com.apptimize;

import android.content.res.Resources;

public class DensityConverter implements Converter<Number, Number>
{
    private float density;

    public DensityConverter(float density)
    {
        this.density = density;
    }

    public static DensityConverter fromDensity(Resources resources)
    {
        // scaledDensity, used below, also includes the user's font-size scale.
        return new DensityConverter(resources.getDisplayMetrics().density);
    }

    public static DensityConverter fromScaledDensity(Resources resources)
    {
        return new DensityConverter(resources.getDisplayMetrics().scaledDensity);
    }

    /** {@inheritDoc} */
    @Override
    public Number toSource(Number pixels)
    {
        // Input is truncated by intValue, divided, then rounded half up: at density 2.0, 101 px
        // gives 50.5 + 0.5 = 51.
        return (int) ((pixels.intValue() / density) + 0.5f);
    }

    /** {@inheritDoc} */
    @Override
    public Number toTarget(Number dp)
    {
        // At density 1.5, 10 dp gives 15 + 0.5 = 15.5, cast down to 15; negatives round toward
        // zero.
        return (int) ((dp.intValue() * density) + 0.5f);
    }

    /** {@inheritDoc} */
    @Override
    public Class<Number> getSourceType()
    {
        return Number.class;
    }

    /** {@inheritDoc} */
    @Override
    public Class<Number> getTargetType()
    {
        return Number.class;
    }
}
