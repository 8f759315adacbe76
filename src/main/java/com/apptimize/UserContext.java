package com.apptimize;

import java.util.Map;

// What a targeting EvalContext knows of the user's config: the URL templates of fetched fields.
interface UserContext {
    Map<String, Object> getUrlTemplates();
}
