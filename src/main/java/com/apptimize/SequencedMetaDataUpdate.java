/*
 * Applies one numbered metadata update. The update is dropped when the manager already holds a
 * newer batch for the current label. Otherwise the new config tree is saved to the manager's base
 * store, and then the manager evaluates the new metadata with the earlier results, the forced
 * variants and a context carrying this sequence number.
 */
package com.apptimize;

import java.util.Set;

class SequencedMetaDataUpdate extends SdkTask {
    final SnapshotManager manager;
    final int sequenceNumber;
    final ConfigTree newMetaMetaData;
    final ExperimentConfig newMetaData;
    final ResultsSnapshot previousResultsV3;
    final Set variantsForced;
    final EvalContext context;

   SequencedMetaDataUpdate(SnapshotManager manager, int sequenceNumber,
                            ConfigTree newMetaMetaData, ExperimentConfig newMetaData,
                            ResultsSnapshot previousResultsV3, Set variantsForced,
                            EvalContext context){
        this.manager = manager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.context = context;
    }

    @Override
    public void run() {
        final ConfigTree currentBatch = manager.getCurrentBatch();

        // The update is dropped only when all of these hold: a batch exists, its sequence is
        // strictly greater than this one, and its tag equals GeneralUtils.getLabel(). For example,
        // held 7 and incoming 5 with a matching tag is dropped; held 5 and incoming 5 is applied;
        // a different tag is always applied.
        if (currentBatch != null &&
            currentBatch.getHeader().getSequence() > sequenceNumber &&
            currentBatch.getTag() != null &&
            GeneralUtils.getLabel().equals(currentBatch.getTag())) {
            //this data is too old!  ignore it and carry on
            return;
        }

        // The tree is saved before evaluation, so the store already holds it while
        // evaluateMetadata runs.
        manager.baseBatchStore.save(newMetaMetaData);
        manager.evaluateMetadata(newMetaData, previousResultsV3, newMetaMetaData, variantsForced,
                context.withVersion(sequenceNumber));
    }
}
