/*
 * Routes each visited VariantItem, together with the variant held by variantHolder, to register,
 * which writes into caller-owned maps and a list under RecordingSettings rules. setConditionFilter
 * and setDefaultFilter must both run before any accept, because settings and variantHolder start
 * null. Log messages are drawn from a string table built once at class load.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Records the ExperimentValue and PathEntry items of the current session variant.
 */
class VariantRecorder extends AcceptAllVisitor {

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5. For example,
        // position 7 gives 7 % 5 = 2 and key 99.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 113;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * register stores the latest ExperimentValue per name here, and in timestamps it stores that
     * name's variant id.
     */
    private final Map<String, ExperimentValue> variantsByName;
    private final Map<String, Long> timestamps;
    private final List<PathEntry> actions;
    private final TaskRunner context;
    private RecordingSettings settings;
    private VariantHolder variantHolder;

    public VariantRecorder(Map<String, ExperimentValue> variantsByName, Map<String, Long> timestamps, List<PathEntry> actions, TaskRunner context) {
        this.variantsByName = variantsByName;
        this.timestamps = timestamps;
        this.actions = actions;
        this.context = context;
    }

    @Override
    public boolean accept(TestVariant variant) {
        // Only logs here: one message when tracking and preview are both off, another whenever not
        // paused; nothing is recorded.
        if (!settings.isTrackingEnabled() && !settings.isPreviewEnabled()) {
            ApptimizeLog.logInfo(SnapshotManager.LOG_TAG, strings[5] + variant.getName());
        }
        if (!settings.isPaused()) {
            ApptimizeLog.logInfo(SnapshotManager.LOG_TAG, strings[6] + variant.getName());
        }
        return true;
    }

    @Override
    public boolean accept(VariantItem item) {
        // Items that arrive while the holder has no current variant are dropped without logging.
        if (variantHolder.getVariant() != null) {
            register(variantHolder.getVariant(), item);
        }
        return true;
    }

    private void register(TestVariant variant, VariantItem item) {
        int mode = BuildFlags.mode;
        // Pausing takes priority, so nothing is logged or stored even when tracking is also off.
        if (this.settings.isPaused()) {
            return;
        }
        if (!this.settings.isTrackingEnabled() && !this.settings.isPreviewEnabled()) {
            ApptimizeLog.logInfo(SnapshotManager.LOG_TAG, strings[0] + variant.getName());
            return;
        }

        if (item instanceof ExperimentValue) {
            ExperimentValue value = (ExperimentValue) item;

            String testName = value.getName();
            // On a repeated name, a TestDefinition logs one error, plus a second when mode is not
            // 0; any other value logs only the second. Either way, the new value replaces the old.
            if (variantsByName.containsKey(testName)) {
                if (value instanceof TestDefinition) {
                    ApptimizeLog.logError(SnapshotManager.LOG_TAG, strings[2] + VariantItem.format(testName) + strings[3]);
                }
                if (!(value instanceof TestDefinition) || mode != 0) {
                    ApptimizeLog.logError(SnapshotManager.LOG_TAG, strings[4] + VariantItem.format(testName) + strings[1]);
                }
            }

            variantsByName.put(testName, value);
            timestamps.put(testName, variant.getVariantId());
            // With mode 0 an ExperimentValue stops here; otherwise an item that is also a PathItem
            // goes on to actions.
            if (mode == 0) {
                return;
            }
        }
        if (item instanceof PathItem) {
            PathItem pathItem = (PathItem) item;
            actions.add(pathItem.getEntry());
        }
    }

    /**
     * Returns the settings it stores so the call can be used inline.
     */
    static RecordingSettings setConditionFilter(VariantRecorder recorder, RecordingSettings settings) {
        recorder.settings = settings;
        return settings;
    }

    static DefaultFilter setDefaultFilter(VariantRecorder recorder, DefaultFilter variantHolder) {
        recorder.variantHolder = variantHolder;
        return variantHolder;
    }
}
