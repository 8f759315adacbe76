package com.apptimize;

/**
 * Gives the engine the user context that targeting evaluates against (see {@link ExperimentManager3#buildSnapshot}).
 */
interface IdProvider {
    UserContext getId();
}
