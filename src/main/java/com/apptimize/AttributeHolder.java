package com.apptimize;

// The owner a CodeAttributeMap keeps a reference to.
interface AttributeHolder {
}
