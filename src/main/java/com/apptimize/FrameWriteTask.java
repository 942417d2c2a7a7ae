/*
 * Task that writes one prebuilt byte frame to a SocketConnection's socket and flushes it while
 * holding the connection's lock, so the frame does not interleave with other code that holds the
 * same lock.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends ApptimizeTask
{
    final byte[] frame;
    final SocketConnection owner;


    FrameWriteTask(final SocketConnection owner, final byte[] frame)
    {
        super();
        this.owner = owner;
        this.frame = frame;
    }


    @Override
    public void run()
    {
        try {
            synchronized (this.owner.lock) {
                // A connection whose socket is null drops the frame without reporting anything.
                if (this.owner.socket == null) {
                    return;
                }
                final OutputStream outputStream = this.owner.socket.getOutputStream();
                outputStream.write(this.frame);
                outputStream.flush();
            }
        }
        catch (IOException ex) {
            // Write and flush errors go straight to the listener, with no log.
            this.owner.listener.onError(ex);
        }
        catch (RuntimeException ex) {
            this.owner.listener.onError(ex);
        }
    }
}
