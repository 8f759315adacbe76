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
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ComponentKey componentKey = (ComponentKey)o;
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
        int hashCode;
        if (this.name != null) {
            hashCode = this.name.hashCode();
        }
        else {
            hashCode = 0;
        }
        int hashCode2;
        if (this.type != null) {
            hashCode2 = this.type.hashCode();
        }
        else {
            hashCode2 = 0;
        }
        int hashCode3;
        if (this.declaringType != null) {
            hashCode3 = this.declaringType.hashCode();
        }
        else {
            hashCode3 = 0;
        }
        int hashCode4;
        if (this.priority != null) {
            hashCode4 = this.priority.hashCode();
        }
        else {
            hashCode4 = 0;
        }
        final int result = ((hashCode * 31 + hashCode2) * 37 + hashCode3) * 41 + hashCode4;
        if (Condition.flowFlag != 0) {
            FlowCounter.value++;
        }
        return result;
    }
}
