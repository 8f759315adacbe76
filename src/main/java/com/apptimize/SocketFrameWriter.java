/*
 * Writes one prepared byte frame to the connection's socket and flushes it while holding the
 * connection lock, so writers that use the same lock do not interleave their frames.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class SocketFrameWriter extends SdkTask {
    final SocketConnection connection;
    final byte[] frame;

    SocketFrameWriter(SocketConnection connection, byte[] frame) {
        this.connection = connection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (connection.lock) {
                // Without a socket, the frame is dropped and no error is reported.
                if (connection.socket == null) {
                    return;
                }

                OutputStream output = connection.socket.getOutputStream();
                output.write(frame);
                output.flush();
            }
        }
        catch (IOException e) {
            // Both I/O and runtime failures go to the connection's handler instead of escaping
            // run.
            connection.handler.onError(e);
        }
        catch (RuntimeException e) {
            connection.handler.onError(e);
        }
    }

}
