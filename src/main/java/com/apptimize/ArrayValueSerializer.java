package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayValueSerializer extends PropertyType<JSONArray>
{
    private static final String[] jsonKeys;
    static
    {
        // Decodes the obfuscated string table.
        String[] encoded = { "", "" };
        jsonKeys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                char key;
                switch(i % 5)
                {
                    case 0:
                        key = '\u0010';
                        break;
                    case 1:
                        key = '\u0059';
                        break;
                    case 2:
                        key = '\u0074';
                        break;
                    case 3:
                        key = '\u0049';
                        break;
                    default:
                        key = '\u0001';
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            jsonKeys[n] = new String(
                    chars
            ).intern();
        }
    }

    private PropertyType<?> elementAdapter;

    public ArrayValueSerializer(PropertyType<?> elementAdapter)
    {
        super(jsonKeys[1], JSONArray.class);
        this.elementAdapter = elementAdapter;
    }

    /** {@inheritDoc} */
    @Override
    public JSONObject serialize(String key) throws JSONException
    {
        JSONObject json = super.serialize(key);
        json.put(jsonKeys[0], elementAdapter.serialize(key));
        return json;
    }
}
