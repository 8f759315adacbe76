package com.apptimize;

class LongParser implements ValueParser<Long>
{
    @Override
    public Long parseLong(String data)
    {
        return Long.valueOf(data);
    }
}
