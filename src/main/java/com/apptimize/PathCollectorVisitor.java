package com.apptimize;

import java.util.List;

/**
 * Collects every {@link PathEntry} of a config: those its variants' path items carry and those of its service specs.
 */
class PathCollectorVisitor extends AcceptAllVisitor {
    final ExperimentConfig experimentConfig;
    final List<PathEntry> paths;

    PathCollectorVisitor(ExperimentConfig experimentConfig, List<PathEntry> paths) {
        this.experimentConfig = experimentConfig;
        this.paths = paths;
    }

    @Override
    public boolean accept(VariantItem item) {
        if (item instanceof PathItem) {
            paths.add(((PathItem) item).getEntry());
        }
        return true;
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        paths.add(serviceSpec.toPayload());
        return true;
    }
}
