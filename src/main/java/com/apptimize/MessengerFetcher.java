/*
 * Supplies the manager's Messenger to the service. If the manager has none, it logs an error under
 * the service tag and returns null.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerFetcher extends BaseValueFetcher<Messenger>
{
    MessengerFetcher(ApptimizeService service)
    {
        this.owner = service;
    }

    @Override
    public Messenger fetch()
    {
        // The messenger is read from Apptimize.getManager() each time rather than cached, so a
        // later call can succeed after an earlier null.
        Messenger messenger = Apptimize.getManager().getMessenger();
        // A null result is still returned after logging, so callers must handle null.
        if(messenger == null){
            ApptimizeLog.logError(ApptimizeService.TAG, nullMessengerWarning);
        }
        return messenger;
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for(int index = 0; index < chars.length; index++)
        {
            int mask;
            switch(index % 5)
            {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    final ApptimizeService owner;
    /**
     * Decoded once at class load and used as the log message for a missing messenger.
     */
    private static final String nullMessengerWarning = decode("");
}
