/*
 * Immutable value key made of a name, a type, a declaring type and a priority. equals and hashCode
 * both cover all four fields and treat two nulls as a match, so equal keys always hash alike and
 * the class can serve as a key in hashed collections.
 */
package com.apptimize;

class ComponentKey {
    private final String name;
    private final Class<?> type;
    private final Class<?> declaringType;
    private final Integer priority;
    
    public ComponentKey(final String name, final Class<?> type, final Class<?> declaringType, final Integer priority) {
        this.name = name;
        this.type = type;
        this.declaringType = declaringType;
        this.priority = priority;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact runtime classes means a subclass instance is never equal to a
        // ComponentKey, even when all four fields match.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ComponentKey componentKey = (ComponentKey)o;
        // Each field check treats null as equal only to null. The checks run name, type, priority,
        // declaringType and stop at the first mismatch.
        if (this.name != null) {
            if (!this.name.equals(componentKey.name)) {
                return false;
            }
        }
        else if (componentKey.name != null) {
            return false;
        }
        if (this.type != null) {
            if (!this.type.equals(componentKey.type)) {
                return false;
            }
        }
        else if (componentKey.type != null) {
            return false;
        }
        if (this.priority != null) {
            if (!this.priority.equals(componentKey.priority)) {
                return false;
            }
        }
        else if (componentKey.priority != null) {
            return false;
        }
        if (this.declaringType != null) {
            if (!this.declaringType.equals(componentKey.declaringType)) {
                return false;
            }
        }
        else if (componentKey.declaringType != null) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        int nameHash;
        if (this.name != null) {
            nameHash = this.name.hashCode();
        }
        else {
            nameHash = 0;
        }
        int typeHash;
        if (this.type != null) {
            typeHash = this.type.hashCode();
        }
        else {
            typeHash = 0;
        }
        int declaringTypeHash;
        if (this.declaringType != null) {
            declaringTypeHash = this.declaringType.hashCode();
        }
        else {
            declaringTypeHash = 0;
        }
        int priorityHash;
        if (this.priority != null) {
            priorityHash = this.priority.hashCode();
        }
        else {
            priorityHash = 0;
        }
        // A null field contributes 0. Example: hashes 1, 2, 3 and 4 give ((1*31+2)*37+3)*41+4 =
        // 50188. Large inputs wrap around in int arithmetic without error.
        final int result = ((nameHash * 31 + typeHash) * 37 + declaringTypeHash) * 41 + priorityHash;
        // A nonzero Condition.flowFlag only increments the shared FlowCounter.value as a side
        // effect; the returned hash is the same either way.
        if (Condition.flowFlag != 0) {
            FlowCounter.value++;
        }
        return result;
    }
}
