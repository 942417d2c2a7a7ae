/*
 * Task that closes the socket held by a SocketConnection and clears the connection's reference to
 * it, or on failure writes a debug log and reports the exception to the connection's listener. The
 * log messages come from a static array that is built once, when the class loads.
 */
package com.apptimize;

import java.io.IOException;

class CloseSocketTask extends ApptimizeTask
{
    private static final String[] strings;
    final SocketConnection owner;


    CloseSocketTask(final SocketConnection owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void run()
    {
        // A null socket means the connection is already closed or was never opened, so the task
        // does nothing and the listener is not called.
        if (this.owner.socket == null)
        {
            return;
        }

        try
        {
            this.owner.socket.close();
            // The field is cleared only after close returns normally; if close throws, the
            // connection keeps the old socket.
            this.owner.socket = null;
        }
        catch (IOException ex)
        {
            Logger.debugScopedWithThrowable(SocketConnection.TAG, CloseSocketTask.strings[0], ex);
            this.owner.listener.onError(ex);
        }
        catch (RuntimeException ex)
        {
            // Unchecked failures from close are logged with the second message and reported the
            // same way, so no exception leaves run.
            Logger.debugScopedWithThrowable(SocketConnection.TAG, CloseSocketTask.strings[1], ex);
            this.owner.listener.onError(ex);
        }
    }

    static
    {
        // Decodes the obfuscated string constants.
        final String[] decoded = new String[2];
        final String[] encoded = { "", "" };
        // Each entry is XOR-ed character by character with a key chosen by position mod 5; for
        // example, index 7 gives 7 % 5 = 2 and so key 100.
        for (int i = 0; i < encoded.length; i++)
        {
            final char[] chars = encoded[i].toCharArray();
            int index = 0;
            while (index < chars.length)
            {
                final int key;
                switch (index % 5)
                {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 29;
                        break;
                    default:
                        key = 94;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
