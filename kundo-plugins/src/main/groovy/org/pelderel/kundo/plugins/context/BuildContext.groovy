/*
 * Resolves build-wide values kept in an Ant project under a "global." prefix, reading a property
 * first and falling back to a reference of the same name. get returns the found value or throws
 * MissingPropertyException, while isSet runs the same lookup and returns a boolean, so callers can
 * test before calling get. Both read from the AntBuilder passed to the constructor, which also
 * supplies the logger.
 */
package org.pelderel.kundo.plugins.context

import org.pelderel.kundo.common.logging.SimpleLogger

class BuildContext {

    private final SimpleLogger log

    static String BUILD_CONTEXT_REFERENCE = "build.context"

    AntBuilder ant

    BuildContext(AntBuilder ant) {
        this.ant = ant
        this.log = SimpleLogger.getInstance(this.ant)
    }

    void init() {
    }

    // Looks up "global.<key>" as an Ant property first, then as an Ant reference
    def get(String key) throws MissingPropertyException {

        if (log.isDebugEnabled()) {
            log.debug("Entering +BuildContext.get() with param [ ${key} ]")
        }

        // For key "version" this looks up "global.version".
        def prefixedKey = "global.${key}"

        def returnValue = this.ant.project.getProperty(prefixedKey)
        // A blank or whitespace-only property counts as absent, so a property of "  " falls
        // through to the reference lookup.
        if ((returnValue == null) || (returnValue.trim().equals(""))) {
            returnValue = this.ant.project.getReference(prefixedKey)
        }

        // References are tested by their toString form, so one that prints as blank is also
        // treated as missing.
        if ((returnValue == null) || (returnValue.toString().trim().equals(""))) {
            def msg = "Unable to retrieve property or reference with name 'global.${key}' from the Ant project"
            log.error(msg)
            throw new MissingPropertyException(msg)
        }

        if (log.isDebugEnabled()) {
            log.debug("+BuildContext.get() returning [ ${prefixedKey} ] with value [ ${returnValue} ]")
        }

        return returnValue
    }

    def isSet(String key) {
        if (log.isDebugEnabled()) {
            log.debug("Entering +BuildContext.isSet() with param [ ${key} ]")
        }

        def prefixedKey = "global.${key}"

        def returnValue = this.ant.project.getProperty(prefixedKey)
        // Mirrors the lookup in get, so isSet(key) is true exactly when get(key) returns without
        // throwing.
        if ((returnValue == null) || (returnValue.trim().equals(""))) {
            returnValue = this.ant.project.getReference(prefixedKey)
        }

        if ((returnValue == null) || (returnValue.toString().trim().equals(""))) {
            if (log.isDebugEnabled()) {
                log.debug("+BuildContext.isSet() returning [ false ] for [ ${prefixedKey} ]")
            }
            return false
        }

        if (log.isDebugEnabled()) {
            log.debug("+BuildContext.isSet() returning [ true ] for [ ${prefixedKey} ]")
        }

        return true
    }
}
