/*
 * Parses text as a Long; Long.valueOf throws NumberFormatException for null or non-numeric text,
 * e.g. "12a".
 */
package com.apptimize;

class LongParser implements ValueParser<Long>
{
    @Override
    public Long parse(String data)
    {
        return Long.valueOf(data);
    }
}
