/*
 * Stand-in for the APICloud engine's return value of a synchronous module method.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class ModuleResult {

    private final Object value;

    public ModuleResult(String value) {
        this.value = value;
    }

    public ModuleResult(boolean value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
