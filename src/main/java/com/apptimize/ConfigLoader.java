/*
 * Loads a cached configuration from the event database and turns it into a CachedState. loadConfig
 * reads the stored JSON string through loadCachedJson. parseConfig then builds a ConfigTree,
 * collects names with readNames, builds the item map, and fills the value, enrollment and QA
 * collections through readEntries. Missing data, bad JSON and any exception during parsing all end
 * as a null result. Every key and log message comes from the STRINGS table, which is filled once
 * in the static initializer.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private static final String TAG = ConfigLoader.class.getSimpleName();

    /**
     * Returns null when nothing is cached, when the text is not valid JSON, when the root is not a
     * group, or when parsing throws; the catch takes any Exception, so nothing escapes to the
     * caller.
     */
    public static CachedState loadConfig(EventDatabaseHandle cacheProvider, TaskRunner taskRunner) {
        JSONObject config = loadCachedJson(cacheProvider);

        if (config == null) {
            ApptimizeLog.logDebug(TAG, STRINGS[6]);
            return null;
        }

        ApptimizeLog.logDebug(TAG, STRINGS[7]);
        try {
            return parseConfig(config, taskRunner);
        } catch (Exception ex) {
            ApptimizeLog.logError(TAG, STRINGS[8]);
            return null;
        }
    }

    static JSONObject loadCachedJson(EventDatabaseHandle cacheProvider) {
        // markSuccessful is reached only if getValue returns without throwing, while
        // endTransaction always runs in the finally block.
        final BatchCursor cursor = cacheProvider.openReader();
        final String configStr;
        try {
            configStr = cursor.getValue(STRINGS[10]);
            cursor.markSuccessful();
        } finally {
            cursor.endTransaction();
        }

        if (configStr == null) {
            return null;
        }

        try {
            return new JSONObject(configStr);
        } catch (JSONException e) {
            ApptimizeLog.logError(TAG, STRINGS[9]);
            return null;
        }
    }

    /**
     * Returns the nested object stored under a fixed key, or null when the input is null or that
     * key holds no object; the debug message is logged only when a section is found.
     */
    public static JSONObject extractSection(JSONObject json) {
        if (json == null) {
            return null;
        }
        final JSONObject section = json.optJSONObject(STRINGS[12]);
        if (section != null) {
            ApptimizeLog.logDebug(TAG, STRINGS[11]);
            return section;
        }
        return null;
    }

    private static void readEntries(
            JSONObject app,
            Map<String, ExperimentValue> valuesMap,
            Map<String, Long> experimentToEnrollmentMap,
            Set<Long> qaEnrolledExperiments) throws JSONException {

        // A missing entries object is not an error: the output maps and set are left untouched.
        final JSONObject entries = app.optJSONObject(STRINGS[4]);
        if (entries == null) {
            return;
        }

        final Iterator keys = entries.keys();
        while (keys.hasNext()) {
            final String entryKey = (String) keys.next();
            final ItemDescriptor desc = ItemDescriptor.fromJson(entries.getJSONObject(entryKey));

            // Each entry must be stored under its own descriptor key; a mismatch throws and aborts
            // the whole parse, which loadConfig turns into null.
            if (!entryKey.equals(desc.key)) {
                throw new JSONException(STRINGS[3]);
            }

            qaEnrolledExperiments.add(desc.settings.getId());

            ItemFactory.registerEntry(desc, valuesMap, experimentToEnrollmentMap);

            // With the debug flag set, the loop stops after the first entry and leaves the maps
            // partly filled.
            if (DebugFlags.stopEarly) break;
        }
    }

    /**
     * Collects item names, either from the config's array or from the root group's items.
     *
     * @param app top level json object
     *
     * @return the set of names, never null.
     *
     * @throws ConfigException if the json contains a null or empty name.
     */
    private static Set<String> readNames(JSONObject app, ConfigTree tree) throws JSONException, ConfigException {
        final Set<String> nameList = new HashSet<>();

        // Without the array key, names come from the root group's items, and the set stays empty
        // if the root is not a group.
        if ( ! app.has(STRINGS[1]) ) {

            // Take the names from the root node when it is a group.
            MetadataRoot variantParser = tree.getConfig();
            if (variantParser instanceof GroupNode) {
                for (ItemRef itemRef : ((GroupNode) variantParser).getItems()) {
                    nameList.add(itemRef.getName());
                    if (DebugFlags.stopEarly) break;
                }
            }

            return nameList;
        }

        final JSONArray namesJson = app.getJSONArray(STRINGS[0]);

        // Duplicate names collapse in the set; a null or empty name at any index throws
        // ConfigException and discards the names read so far.
        for (int i = 0; i < namesJson.length(); i++) {
            final String name = namesJson.getString(i);
            if (name == null || "".equals(name)) {
                throw new ConfigException(
                        STRINGS[2]);
            }

            nameList.add(name);

            if (DebugFlags.stopEarly) break;
        }

        return nameList;
    }

    private static CachedState parseConfig(JSONObject json, TaskRunner taskRunner) throws JSONException, ConfigException {
        final JSONObject treeJson = json.getJSONObject(STRINGS[5]);
        ConfigTree newConfigTree = ConfigTree.fromJson(treeJson, taskRunner);

        // A non-group root yields null rather than an exception, so loadConfig logs no error for
        // it.
        if (! (newConfigTree.getConfig() instanceof GroupNode) ) {
            return null;
        }

        final Map<String, ExperimentValue> valuesMap =
                new HashMap<>();

        final Map<String, Long> experimentToEnrollmentIdMap = new HashMap<>();

        final Set<Long> qaModeEnrollments = new HashSet<>();

        // Names are read before buildItemMap, which takes them as input; the same set is also
        // stored in the returned state.
        final Set<String> codeBlocks = readNames(json, newConfigTree);

        final List<PathEntry> nodesToKeepErrors = new ArrayList<>();

        Map<String, ExperimentValue> loadedItems = ItemFactory.buildItemMap(newConfigTree, codeBlocks);

        // The maps and set start empty and are filled in place, so a config without entries
        // returns them empty.
        readEntries(json, valuesMap, experimentToEnrollmentIdMap, qaModeEnrollments);

        return new CachedState(newConfigTree,
                                valuesMap,
                                loadedItems, experimentToEnrollmentIdMap, qaModeEnrollments, codeBlocks, nodesToKeepErrors);
    }

    /**
     * Sized for the 13 encoded literals; it is declared before the static block, so the array
     * already exists when the block fills it.
     */
    private static final String[] STRINGS = new String[13];

    // Decodes the obfuscated string table.
    static {
        final String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each character is XORed with a mask chosen by its position modulo 5, cycling through 14,
        // 110, 89, 10, 30. For example, position 7 gives 7 % 5 = 2, so mask 89. Applying the same
        // mask again restores the character.
        for (int i = 0; i < encoded.length; ++i) {
            final char[] encryptedChars = encoded[i].toCharArray();
            for (int j = 0; j < encryptedChars.length; ++j) {
                final int mask;
                switch (j % 5) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                encryptedChars[j] = (char) (encryptedChars[j] ^ mask);
            }
            STRINGS[i] = new String(encryptedChars).intern();
        }
    }
}
