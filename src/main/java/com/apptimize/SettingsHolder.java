package com.apptimize;

/**
 * The owner that builds a DefaultSettings (a JSON object of the SDK's setting flags). DefaultSettings only keeps it.
 */
interface SettingsHolder {
}
