package com.valneria.apm.meta;

/**
 * Meta information of the APM module; the SDK reads none of it.
 */
public class ModuleMetaInfo {
}
