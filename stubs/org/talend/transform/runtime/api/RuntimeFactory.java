package org.talend.transform.runtime.api;

/**
 * Stand-in for the factory of the authoring tool's map engine, a host program that no registry
 * serves (see {@link RuntimeEngine}). It gives the one engine of the program, so what is set
 * through one returned engine holds for all.
 */
public class RuntimeFactory {

    private static final RuntimeEngine ENGINE = new RuntimeEngine();

    public static RuntimeEngine createRuntime() {
        return ENGINE;
    }
}
