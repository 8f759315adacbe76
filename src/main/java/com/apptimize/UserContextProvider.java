package com.apptimize;

/**
 * Gives the engine the user context that targeting evaluates against (see {@link ExperimentEngine#buildSnapshot}),
 * and is told of the settings of the targeted experiments that apply (the same object serves {@link SnapshotManager}).
 */
interface UserContextProvider extends ActivationHandler {
    UserContext getUserContext();
}
