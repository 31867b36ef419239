package org.pelderel.kundo.plugins

/**
 * Interface defining generic plugin target delegate classes.
 */
interface PluginTargetDelegate {

	/**
	 * Executes the target delegate.
	 */
	void execute()
}
