/*
 * Describes a JSON API request for an ApiClient. The constructor builds the URL from the endpoint,
 * the owner's basePath, a fixed suffix and a random number, and keeps the etag. parse passes the
 * response stream to ApiClient.readJsonResponse.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonResponseReader extends ApiRequest<JSONObject>
{
    public JsonResponseReader(ApiClient owner, String endpoint, String etag)
    {
        // The superclass gets null as its second argument; url, etag and label are then set here.
        super(owner, null);
        boolean switchState = ApiClient.flowSwitch;
        this.owner = owner;
        // The int is widened to long before Math.abs, so Integer.MIN_VALUE gives 2147483648 rather
        // than staying negative. The random number makes successive request URLs differ.
        this.url = endpoint + owner.basePath + strings[1] + Math.abs((long) owner.random.nextInt());
        this.etag = etag;
        this.label = strings[0];
        if(FlowControl.state != 0)
        {
            ApiClient.flowSwitch = !switchState;
        }
    }

    @Override
    public JSONObject parse(InputStream inputStream) throws IOException
    {
        return ApiClient.readJsonResponse(this.owner, inputStream);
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
                    mask = 43;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    final ApiClient owner;

    /**
     * Decoded once when the class loads: index 0 is the request label and index 1 the URL suffix.
     */
    private static final String[] strings = { decode(""), decode("") };
}
