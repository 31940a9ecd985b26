package com.valneria.apm.template;

/**
 * Base of the cloud-control strategies: whether the module and each of its features may run.
 */
public abstract class CCStrategyTemplate {

    public abstract boolean checkModuleEnabled();

    /**
     * Per-feature switch looked up by name; checkModuleEnabled covers the whole module.
     */
    public abstract boolean isFeatureEnabled(String featureName);
}
