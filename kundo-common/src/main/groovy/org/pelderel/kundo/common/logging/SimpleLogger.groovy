/*
 * Wraps an Ant project's logger: each level method tags the message with its level and a [kundo]
 * prefix. It then writes the message to the project log at the matching Ant priority, or prints it
 * when useStandardOut is set.
 */
package org.pelderel.kundo.common.logging

/**
 * Logs messages through the Ant project, or to standard out when enabled.
 *
 */
class SimpleLogger {
	def debugEnabled = false 
	 
	def useStandardOut = false

	def ant

	static instance
	
	public SimpleLogger (def ant) {
		this.ant = ant
	}
	
	/**
	 * The first call fixes the shared instance; later calls return it and ignore their ant
	 * argument.
	 */
	public static SimpleLogger getInstance(def ant) {
		if (instance == null) {
			instance = new SimpleLogger(ant)
		}
		
		return instance
	}

	public void info(msg) {
		log("[INFO] ${msg}", ant.project.MSG_INFO)
	}

	public void debug(msg) {
		log("[DEBUG] ${msg}", ant.project.MSG_DEBUG)
	}

	public void error(msg) {
		log("[ERROR] ${msg}", ant.project.MSG_ERR)
	}

	public void warn(msg) {
		log("[WARN] ${msg}", ant.project.MSG_WARN)
	}

	public boolean isDebugEnabled() {
		return debugEnabled
	}

	private void log(msg,  logLevel) {
		if (!useStandardOut) {
			ant.project.log("[kundo] ${msg}", logLevel)
		} else {
			println("[kundo] ${msg}")
		}
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled
	}

	public void setUseStandardOut(boolean useStandardOut) {
		this.useStandardOut = useStandardOut
	}

	// Accepts the flag as text, e.g. from an Ant attribute
	public void setDebugEnabled(String debugEnabled) {
		// Only "true", in any case, gives true; "yes" or null gives false.
		setDebugEnabled(Boolean.parseBoolean(debugEnabled))
	}
}
