package com.apptimize;

import java.util.List;
import java.util.Map;

// The config items (segments) that targeting sees (EvalContext).
interface ConfigProvider {
    List<Map<String, Object>> getItems();
}
