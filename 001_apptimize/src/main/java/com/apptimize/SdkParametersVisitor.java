package com.apptimize;

class SdkParametersVisitor extends AcceptAllVisitor {

    final ParameterSource parameterSource;
    final SdkParametersBuilder builder;

    SdkParametersVisitor(ParameterSource parameterSource, SdkParametersBuilder builder) {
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

        builder.add(targetedExperiment.getSettings());

        if (inverted1) {
            Task2.inverted = !Task2.inverted;
        }

        return true;
    }
}
