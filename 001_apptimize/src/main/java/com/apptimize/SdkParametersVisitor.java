package com.apptimize;

class SdkParametersVisitor extends AcceptAllVisitor {

    final ParameterSource parameterSource;
    final SdkParametersBuilder builder;

    SdkParametersVisitor(ParameterSource parameterSource, SdkParametersBuilder builder) {
        boolean inverted = ParameterSource.inverted;
        this.parameterSource = parameterSource;
        this.builder = builder;
        if (ConfigFlags.inverted) {
            ParameterSource.inverted = !inverted;
        }
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        boolean inverted1 = ParameterSource.inverted;

        builder.add(targetedExperiment.getSettings());

        if (inverted1) {
            ConfigFlags.inverted = !ConfigFlags.inverted;
        }

        return true;
    }
}
