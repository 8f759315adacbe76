/*
 * Parses project entries from JSON into immutable ProjectConfig objects and keeps only those whose
 * app id matches the running app. The JSON keys and the log message come from the MESSAGES table,
 * which is built once at class load. fromJsonArray parses each element with fromJson and filters
 * it with isValid. A malformed element throws JSONException and aborts the whole list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectConfig {
    private static final String TAG = ProjectConfig.class.getSimpleName();
    public static boolean skipChecks;
    private static final String[] MESSAGES;

    static {
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // Each character is XORed with a mask that cycles every five positions, so
                // positions 0, 5 and 10 all share the first mask.
                switch (pos % 5) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }

    public final AppDescriptor app;
    public final String label;
    public final String token;

    private ProjectConfig(AppDescriptor app, String label, String token) {
        this.app = app;
        this.label = label;
        this.token = token;
    }
    public static ProjectConfig fromJson(JSONObject config) throws JSONException {
        // getJSONObject and getString throw JSONException when a key is absent or has the wrong
        // type, so a partial entry never yields an object.
        ProjectConfig projectConfig = new ProjectConfig(AppDescriptor.fromJson(config.getJSONObject(MESSAGES[3])), config.getString(MESSAGES[1]), config.getString(MESSAGES[2]));

        // While SdkTask.flag is nonzero, each parse toggles skipChecks, so its value depends on
        // how many entries have been parsed so far.
        if (SdkTask.flag != 0){
            skipChecks = !skipChecks;
		}
        return projectConfig;
    }

    public static List<ProjectConfig> fromJsonArray(JSONArray parent) throws JSONException {
        // The flag is read once, so toggling it inside fromJson does not affect this loop. When
        // the flag is set, only the first element is examined.
        boolean stopEarly = skipChecks;
        List<ProjectConfig> configs = new ArrayList<ProjectConfig>();
        for (int i = 0; i < parent.length(); i++) {
            ProjectConfig config = ProjectConfig.fromJson(parent.getJSONObject(i));
            if (config.isValid()) {
                configs.add(config);
            }
            if (stopEarly){
                break;
			}
        }

        return configs;
    }

    public boolean isValid() {

        // A mismatching entry is logged with both the current and the configured id, then rejected
        // rather than thrown, so one foreign project does not fail the whole list.
        if (!app.appId.equals(DeviceInfo.currentAppId())) {
            ApptimizeLog.logForcedDebug(
                TAG,
                String.format(MESSAGES[0],
                DeviceInfo.currentAppId(), app.appId));

            return false;
        }

        return true;
    }
}
