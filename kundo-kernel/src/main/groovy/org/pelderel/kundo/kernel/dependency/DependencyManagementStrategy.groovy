/*
 * Defines a strategy contract: given a plugin without its dependencies, return one with them, or
 * throw DependencyManagementException.
 */
package org.pelderel.kundo.kernel.dependency

import org.pelderel.kundo.kernel.Plugin

/**
 * Interface describing a strategy for managing plugin dependencies
 */
public interface DependencyManagementStrategy {

    public Plugin retrievePluginWithDependencies(Plugin pluginWithoutDeps) throws DependencyManagementException

}
