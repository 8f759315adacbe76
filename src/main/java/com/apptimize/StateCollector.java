/*
 * Visitor that records results and named entries for variants during a walk, writing into maps, a
 * set and a list that the caller supplies and owns. For each result it stores a fresh or merged
 * VariantResults and marks the id as changed. For each entry of the current variant it indexes
 * named values by name, reporting duplicates, and queues path entries. Both steps run only while
 * the gate filter reports enabled. The holder and the gate must be set before the walk starts.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class StateCollector
    extends EntryVisitor
{
    /**
     * Earlier results by experiment id, only read here, to merge with new ones.
     */
    private final Map<Long, VariantResults> previousResults;
    private final Map<Long, VariantResults> results;
    /**
     * Ids written during this walk. Because this is a set, an id stored twice appears once.
     */
    private final Set<Long> changedIds;
    /**
     * namedEntries and namedIds are updated together and keyed by entry name. They hold the value
     * and the id of the experiment that supplied it.
     */
    private final Map<String, ExperimentValue> namedEntries;
    private final Map<String, Long> namedIds;
    /**
     * Receives the entries of PathItem values in visit order.
     */
    private final List<PathEntry> pending;
    private final TaskRunner context;
    /**
     * Holder of the variant currently being walked; handleEntry reads it for each entry.
     */
    private ExperimentHolder current;
    private EventCaptureFilter gateFilter;
    private static final String[] STRINGS;

    // Decodes the string table when the class is loaded.
    static
    {
        // Six slots, filled in order; the last one publishes the array.
        String[] decoded = new String[6];
        int index = 0;
        String source = "";
        int next = -1;
        outer:
        while (true)
        {
            // step -1 fills slot 0 through the default branch, and case k fills slot k+1.
            int step = next;
            char[] chars = source.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1)
            {
                state = 0;
            }
            else
            {
                state = 1;
            }
            while (true)
            {
                if (state == 0)
                {
                    char[] currentChars = buffer;
                    int offset = position;
                    while (position < limit)
                    {
                        char ch = currentChars[offset];
                        int key;
                        // Keys cycle every five characters. For example, position 4 gives 4 % 5 =
                        // 4, the default branch, so key 18.
                        switch (position % 5)
                        {
                            case 0:
                                key = 8;
                                break;
                            case 1:
                                key = 3;
                                break;
                            case 2:
                                key = 64;
                                break;
                            case 3:
                                key = 127;
                                break;
                            default:
                                key = 18;
                                break;
                        }
                        currentChars[offset] = (char) (ch ^ key);
                        position++;
                        if (limit != 0)
                        {
                            break;
                        }
                        currentChars = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position)
                {
                    String text = new String(buffer).intern();
                    switch (step)
                    {
                        case 0:
                            decoded[index] = text;
                            index = 2;
                            source = "";
                            next = 1;
                            continue outer;
                        case 1:
                            decoded[index] = text;
                            index = 3;
                            source = "";
                            next = 2;
                            continue outer;
                        case 2:
                            decoded[index] = text;
                            index = 4;
                            source = "";
                            next = 3;
                            continue outer;
                        case 3:
                            decoded[index] = text;
                            index = 5;
                            source = "";
                            next = 4;
                            continue outer;
                        case 4:
                            decoded[index] = text;
                            STRINGS = decoded;
                            break outer;
                        default:
                            decoded[index] = text;
                            index = 1;
                            source = "";
                            next = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    public StateCollector(Map<Long, VariantResults> previousResults, Map<Long, VariantResults> results, Set<Long> changedIds, Map<String, ExperimentValue> namedEntries, Map<String, Long> namedIds, List<PathEntry> pending, TaskRunner context)
    {
        this.previousResults = previousResults;
        this.results = results;
        this.changedIds = changedIds;
        this.namedEntries = namedEntries;
        this.namedIds = namedIds;
        this.pending = pending;
        this.context = context;
    }

    private void storeResult(TestVariant experiment)
    {
        // A missing entry means the experiment had no earlier result.
        VariantResults previous = this.previousResults.get(experiment.getId());
        VariantResults result;
        if(previous != null) {
            // An earlier result is merged with the experiment. When StoredEvent.flowFlag is true,
            // the merged value is discarded and a fresh one is built from the experiment alone.
            result = VariantResults.merge(experiment, previous);
            if(StoredEvent.flowFlag) {
                result = VariantResults.from(experiment);
            }
        } else {
            result = VariantResults.from(experiment);
        }

        // put replaces any result already stored for this id during the walk.
        this.results.put(experiment.getId(), result);
        this.changedIds.add(experiment.getId());
    }

    @Override
    public boolean handleResult(TestVariant experiment)
    {
        // gateFilter must be set first. The method returns true either way, so the walk goes on
        // even when nothing is stored.
        if(this.gateFilter.isEnabled().booleanValue()) {
            this.storeResult(experiment);
        }

        return true;
    }

    private void recordEntry(TestVariant experiment, VariantItem entry)
    {
        boolean flowFlag = StoredEvent.flowFlag;
        // Only ExperimentValue entries are indexed by name. With flowFlag false they return before
        // the PathItem check.
        if(entry instanceof ExperimentValue) {
            ExperimentValue config = (ExperimentValue)entry;
            String name = config.getName();
            checked:
            {
                // A name already indexed gets a warning, worded differently for
                // DerivedVariantConfig, plus one DUPLICATE_NAME record in the store. Example: two
                // entries with the same name give one warning and one record, and the second
                // replaces the first below.
                if(this.namedEntries.containsKey(name)) {
                    warned:
                    {
                        if(config instanceof DerivedVariantConfig) {
                            ApptimizeLog.logForcedWarning(MetadataEvaluator.logTag, STRINGS[3] + BuildFlags.formatName(name));
                            // With flowFlag false, a derived config gets only its own warning;
                            // with it true, both warnings are logged.
                            if(!flowFlag) {
                                break warned;
                            }
                        }

                        ApptimizeLog.logForcedWarning(MetadataEvaluator.logTag, STRINGS[2] + BuildFlags.formatName(name));
                    }
                    this.context.getStore().record(EventType.DUPLICATE_NAME);
                    // With flowFlag false, a duplicate skips the namedIds check below.
                    if(!flowFlag) {
                        break checked;
                    }
                }

                // Reached for names not yet in namedEntries, or for every name when flowFlag is
                // true. A name already in namedIds is only logged at info level.
                if(this.namedIds.containsKey(name)) {
                    if(config instanceof DerivedVariantConfig) {
                        ApptimizeLog.logForcedInfo(MetadataEvaluator.logTag, STRINGS[4] + BuildFlags.formatName(name) + STRINGS[0]);
                        if(!flowFlag) {
                            break checked;
                        }
                    }

                    ApptimizeLog.logForcedInfo(MetadataEvaluator.logTag, STRINGS[5] + BuildFlags.formatName(name) + STRINGS[1]);
                }
            }

            // Written even for duplicates, so the last entry seen for a name wins in both maps,
            // and namedIds points at that entry's experiment.
            this.namedEntries.put(name, config);
            this.namedIds.put(name, experiment.getId());
            if(!flowFlag) {
                return;
            }
        }

        // Path entries are queued in visit order; duplicates are not filtered out.
        if(entry instanceof PathItem) {
            this.pending.add(((PathItem)entry).getEntry());
        }

    }

    @Override
    public boolean handleEntry(VariantItem entry)
    {
        // Entries are recorded only while a variant is held and the gate is on. The return value
        // always comes from the parent visitor.
        if(this.current.get() != null && this.gateFilter.isEnabled().booleanValue()) {
            this.recordEntry(this.current.get(), entry);
        }

        return super.handleEntry(entry);
    }

    // The holder of the variant being walked and the gate, set before the walk
    void setHolder(ExperimentHolder current) {
        this.current = current;
    }

    void setGateFilter(EventCaptureFilter gateFilter) {
        this.gateFilter = gateFilter;
    }
}
