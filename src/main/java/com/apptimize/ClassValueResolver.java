package com.apptimize;

/**
 * A filter of a walk that works out a value for each node of one type when the walk meets it, and keeps it for the
 * nodes below, until the walk meets the next node of that type. Before the first such node the value is the default.
 */
abstract class ClassValueResolver<T, V> extends AcceptAllVisitor {
    private final Class<T> type;
    private final V defaultValue;
    private V value;

    protected ClassValueResolver(Class<T> type, V defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    protected abstract V isEnabledFor(T node);

    protected V getDefaultValue() {
        return defaultValue;
    }

    /** @return the value of the last node of the type that the walk met */
    public V isEnabled() {
        return value;
    }

    private boolean resolve(Object node) {
        if (type.isInstance(node)) {
            value = isEnabledFor(type.cast(node));
        }
        return true;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return resolve(experimentConfig);
    }

    @Override
    public boolean accept(Bucket bucket) {
        return resolve(bucket);
    }

    @Override
    public boolean accept(Trigger trigger) {
        return resolve(trigger);
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return resolve(targetedExperiment);
    }

    @Override
    public boolean accept(TestVariant variant) {
        return resolve(variant);
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return resolve(messageFormatter);
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return resolve(serviceSpec);
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return resolve(gate);
    }
}
