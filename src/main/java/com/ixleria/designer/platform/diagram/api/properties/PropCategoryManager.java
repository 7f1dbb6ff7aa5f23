package com.ixleria.designer.platform.diagram.api.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Assigns bean properties to the categories a property sheet groups them by.
 */
public class PropCategoryManager {

    protected static Map categories = new HashMap();

    /**
     * Files the property under the category; a later call moves it.
     */
    public static synchronized void categorizeProperty(String category, String prop) {
        categories.put(prop, category);
    }
}
