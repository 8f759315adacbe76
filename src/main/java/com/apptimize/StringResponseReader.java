/*
 * Describes an API request that posts a parameters string to the endpoint as given. parse reads
 * the whole response with DataCodec.readAll and turns the bytes into a String.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

class StringResponseReader extends ApiRequest<String>
{
    public StringResponseReader(ApiClient owner, String endpoint, String parameters)
    {
        super(owner, null);
        this.owner = owner;
        this.url = endpoint;
        this.body = parameters;
        this.label = strings[0];
    }

    @Override
    public String parse(InputStream inputStream) throws IOException
    {
        byte[] charData = DataCodec.readAll(inputStream);
        // strings[1] names the charset; new String(bytes, name) throws
        // UnsupportedEncodingException, an IOException, for an unknown name.
        return new String(charData, strings[1]);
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
                    mask = 6;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    final ApiClient owner;

    /**
     * Decoded once at class load: index 0 is the request label and index 1 the charset name.
     */
    private static final String[] strings = { decode(""), decode("") };
}
