package com.apptimize;

class SdkParametersVisitor extends AcceptAllVisitor {

    final ParameterSource parameterSource;
    final ConfigBuilder builder;

    SdkParametersVisitor(ParameterSource parameterSource, ConfigBuilder builder) {
        boolean inverted = ParameterSource.inverted;
        this.parameterSource = parameterSource;
        this.builder = builder;
        if (Task2.inverted) {
            ParameterSource.inverted = !inverted;
        }
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        boolean inverted1 = ParameterSource.inverted;

        builder.merge(targetedExperiment.getSettings());

        if (inverted1) {
            Task2.inverted = !Task2.inverted;
        }

        return true;
    }
}
