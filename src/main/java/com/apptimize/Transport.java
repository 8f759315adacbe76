/*
 * Contract for a byte transport: open, write, send, flush, get channel.
 */
package com.apptimize;

public interface Transport
{
  public abstract void flush();

  public abstract void open();

  public abstract void write(byte[] b);

  public abstract void send(byte[] b);

  public abstract TransportChannel getChannel();
}
