/*
 * Converts between Number and Integer: toTarget narrows any Number with intValue, so 3.9 becomes
 * 3, while toSource returns the Integer unchanged as a Number.
 */
package com.apptimize;

public class IntegerConverter implements Converter<Number, Integer> {
    @Override
    public Number toSource(Integer value) {
        return value;
    }

    @Override
    public Integer toTarget(Number value) {
        return value.intValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
