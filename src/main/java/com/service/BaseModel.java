package com.service;

import com.widget.util.router.XmlUtils;

import java.util.HashMap;
import java.util.Map;

// Common base of the router data models: number parsing and the form a model posts.
public abstract class BaseModel {

    // Empty or non-numeric text gives 0.
    public static int stringToInteger(String s) {
        return XmlUtils.stringToIntDefault(s);
    }

    // Models that post themselves override this; the base posts no fields.
    public Map<String, String> getForm() {
        // A new map on each call, so a caller may add to it without affecting other callers.
        return new HashMap<String, String>();
    }
}
