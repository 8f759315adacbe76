/*
 * Accepts every node, and for each targeted experiment it visits merges that experiment's settings
 * into the ConfigBuilder passed at construction. All other node types keep AcceptAllVisitor's
 * behavior.
 */
package com.apptimize;

class SdkParametersVisitor extends AcceptAllVisitor {

    final ParameterSource parameterSource;
    final ConfigBuilder builder;

    SdkParametersVisitor(ParameterSource parameterSource, ConfigBuilder builder) {
        boolean inverted = ParameterSource.inverted;
        this.parameterSource = parameterSource;
        this.builder = builder;
        if (SdkTask.inverted) {
            ParameterSource.inverted = !inverted;
        }
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        boolean inverted1 = ParameterSource.inverted;

        // No filtering happens here, so every targeted experiment visited contributes its
        // settings.
        builder.merge(targetedExperiment.getSettings());

        if (inverted1) {
            SdkTask.inverted = !SdkTask.inverted;
        }

        return true;
    }
}
