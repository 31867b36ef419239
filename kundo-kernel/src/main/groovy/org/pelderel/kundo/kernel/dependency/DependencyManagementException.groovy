/*
 * Signals failures while managing plugin dependencies, carrying a message, an underlying cause or
 * a fatal flag up through Groovy's checked exception type.
 */
package org.pelderel.kundo.kernel.dependency

import org.codehaus.groovy.GroovyException

/**
 * Exception describing an error when managing plugin dependencies
 */
class DependencyManagementException extends GroovyException {

    public DependencyManagementException(String message) {
        super(message)
    }

    public DependencyManagementException(String message, Throwable cause) {
        super(message, cause)
    }

    /**
     * Passes only the fatal flag on to GroovyException, so no message is set.
     */
    public DependencyManagementException(boolean fatal) {
        super(fatal)
    }

    public DependencyManagementException(String message, boolean fatal) {
        super(message, fatal)
    }
}
