/*
 * Holds one immutable snapshot of parsed metadata with the ids, time and label it was stored with,
 * and converts it to and from JSON. The with methods return copies that differ in a single field.
 * getUrlsHash returns the value held in the userId slot and getEtag the one in the sessionId slot,
 * so those two slots carry what ConfigSyncManager compares and sends when it syncs.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metadata tree (its root config) as it was fetched for one device, user and session, with the
 * test ids forced by the app, the fetch time and the build label it was fetched by.
 */
public class ConfigTree {
    private static final String DEVICE_ID = "deviceId";
    private static final String USER_ID = "userId";
    private static final String SESSION_ID = "sessionId";
    private static final String TIMESTAMP = "timestamp";
    private static final String CONFIG = "config";
    private static final String ACTIVE_TEST_IDS = "activeTestIds";
    private static final String LABEL = "label";
    private static final String RESTORED = "restored";

    private final String deviceId;
    private final String userId;
    private final String sessionId;
    private final long timestamp;
    private final MetadataRoot config;
    /**
     * Never null and never changeable from outside: always an unmodifiable copy, or the empty set.
     */
    private final Set<Long> activeTestIds;
    private final String label;
    private final boolean restored;

    public ConfigTree(String deviceId, String userId, String sessionId, long timestamp, MetadataRoot config,
                      Set<Long> activeTestIds, String label, boolean restored) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.config = config;
        // Copying means later changes to the caller's set don't reach this tree; a null set
        // becomes the shared empty set.
        this.activeTestIds = activeTestIds == null ? Collections.<Long>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(activeTestIds));
        this.label = label;
        this.restored = restored;
    }

    public static ConfigTree fromJson(JSONObject json, TaskRunner taskRunner) throws JSONException, ConfigException {
        // A null object yields a null tree rather than an error.
        if (json == null) {
            return null;
        }
        JSONObject configJson = json.optJSONObject(CONFIG);
        // A missing or non-object config entry is refused, with the key name as the message.
        if (configJson == null) {
            throw new ConfigException(CONFIG);
        }
        Set<Long> ids = new HashSet<>();
        JSONArray idArray = json.optJSONArray(ACTIVE_TEST_IDS);
        if (idArray != null) {
            for (int i = 0; i < idArray.length(); i++) {
                // Each id must read as a number; otherwise getLong throws JSONException and the
                // whole read fails.
                ids.add(idArray.getLong(i));
            }
        }
        // Other fields are optional: missing strings become null, a missing timestamp becomes 0
        // and a missing restored flag becomes false. Errors from MetadataRoot.parse pass on to the
        // caller.
        return new ConfigTree(json.optString(DEVICE_ID, null), json.optString(USER_ID, null),
                json.optString(SESSION_ID, null), json.optLong(TIMESTAMP), MetadataRoot.parse(configJson, taskRunner),
                ids, json.optString(LABEL, null), json.optBoolean(RESTORED));
    }

    public JSONObject toJson() throws JSONException {
        return toJson(true);
    }

    /** Without isDeviceConfig the device id is left out. */
    public JSONObject toJson(boolean isDeviceConfig) throws JSONException {
        JSONObject json = new JSONObject();
        // With isDeviceConfig false the device id is absent, so fromJson on that output gives a
        // null device id.
        if (isDeviceConfig) {
            json.put(DEVICE_ID, deviceId);
        }
        json.put(USER_ID, userId);
        json.put(SESSION_ID, sessionId);
        json.put(TIMESTAMP, timestamp);
        // A null config is put as null, which drops the key, so reading that JSON back with
        // fromJson fails with ConfigException.
        json.put(CONFIG, config == null ? null : config.toJson());
        JSONArray ids = new JSONArray();
        for (Long id : activeTestIds) {
            ids.put(id);
        }
        json.put(ACTIVE_TEST_IDS, ids);
        json.put(LABEL, label);
        json.put(RESTORED, restored);
        return json;
    }

    public ConfigTree withValue(MetadataRoot newConfig) {
        // Each with method keeps every other field. The constructor copies the id set again, so
        // the copies share no mutable state.
        return new ConfigTree(deviceId, userId, sessionId, timestamp, newConfig, activeTestIds, label, restored);
    }

    public ConfigTree withActiveTestIds(Set<Long> ids) {
        return new ConfigTree(deviceId, userId, sessionId, timestamp, config, ids, label, restored);
    }

    public ConfigTree withTimestamp(long time) {
        return new ConfigTree(deviceId, userId, sessionId, time, config, activeTestIds, label, restored);
    }

    public MetadataRoot getConfig() {
        return config;
    }

    /** A stored tree is told apart by the time it was stamped with. */
    public Long getId() {
        return timestamp;
    }

    /** @return a copy the caller may change (the engine edits the ids it restores from the stored tree) */
    public Set<Long> getActiveTestIds() {
        return new HashSet<>(activeTestIds);
    }

    public String getUrlsHash() {
        // The value held in the userId slot. ConfigSyncManager compares it with the checksum of
        // its URLs before reusing the ETag.
        return userId;
    }

    public String getEtag() {
        // The value held in the sessionId slot. A sync sends it as the ETag when the URL hash
        // matches.
        return sessionId;
    }

    public String getTag() {
        return label;
    }

    /** The sequence of the metadata this tree holds. */
    public Header getHeader() {
        // Without a config the sequence is 0.
        return new Header(config == null ? 0 : config.getOrder());
    }

    public static class Header {
        private final long sequence;

        Header(long sequence) {
            this.sequence = sequence;
        }

        public long getSequence() {
            return sequence;
        }
    }
}
