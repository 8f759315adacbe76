/*
 * Converts between any Number and Float; getSourceType and getTargetType report those two classes.
 */
package com.apptimize;

public class FloatNumberConverter implements Converter<Number, Float>
{
    /** {@inheritDoc} */
    @Override
    public Number toSource(Float f)
    {
        // A Float already is a Number, so it is returned unchanged.
        return f;
    }

    /** {@inheritDoc} */
    @Override
    public Float toTarget(Number n)
    {
        // floatValue can lose precision for large long or double values; a null argument throws
        // NullPointerException.
        return n.floatValue();
    }

    /** {@inheritDoc} */
    @Override
    public Class<Number> getSourceType()
    {
        return Number.class;
    }

    /** {@inheritDoc} */
    @Override
    public Class<Float> getTargetType()
    {
        return Float.class;
    }
}
