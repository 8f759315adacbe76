/*
 * Task that delivers one processed-results update to the evaluator's data update listeners,
 * passing the request id, the results snapshot, the new experiment state and the map of client
 * process request ids. Each listener gets the same object references, so a change one listener
 * makes to them is seen by the listeners called after it.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.Map;

class ProcessedResultsNotifier extends SdkTask {
    final int requestId;
    final ResultsSnapshot processedResultsV3;
    final ExperimentState newProcessedMetaData;
    final Map clientProcessRequestIds;
    final MetadataEvaluator outer;

    ProcessedResultsNotifier(MetadataEvaluator outer, int requestId, ResultsSnapshot processedResultsV3, ExperimentState newProcessedMetaData, Map clientProcessRequestIds) {
        this.outer = outer;
        this.requestId = requestId;
        this.processedResultsV3 = processedResultsV3;
        this.newProcessedMetaData = newProcessedMetaData;
        this.clientProcessRequestIds = clientProcessRequestIds;
    }

    @Override
    public void run() {
        boolean breakEarly = StoredEvent.breakEarly;
        // The live listener collection is read when run executes, so the listeners called are the
        // ones registered at that moment, not when the task was built.
        Iterator iterator = outer.listeners.iterator();

        while(iterator.hasNext()) {
            DataUpdateListener listener = (DataUpdateListener)iterator.next();
            listener.onUpdate(this.requestId, processedResultsV3, newProcessedMetaData, clientProcessRequestIds);
            if(breakEarly) {
                break;
            }
        }

    }
}
