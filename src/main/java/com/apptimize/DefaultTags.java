package com.apptimize;

import java.util.HashSet;

/** The set of tags the watchdog starts with; it holds none until tags are added. */
class DefaultTags extends HashSet<String> {
}
