package com.apptimize;

public abstract class BaseValueFetcher<E> implements ValueSource<E>
{
    public String getName()
    {
        return this.name;
    }

    private String name = com.apptimize.InstanceNames.nameOf(this);
    public static int instanceCount = 0;
}
