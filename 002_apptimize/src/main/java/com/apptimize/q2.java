package com.apptimize;

/** xz's name for the link's settings source (SettingsSource). */
interface q2 extends SettingsSource {
}
