/*
 * Base for plugin target delegates that holds an Ant builder, a build context and a logger, and
 * runs a fixed sequence: execute calls init, then doCheck, then doExecute. Subclasses supply the
 * check and the work, and init is an optional hook that does nothing by default.
 */
package org.pelderel.kundo.plugins

import org.pelderel.kundo.common.logging.SimpleLogger
import org.pelderel.kundo.plugins.context.BuildContext

/**
 * Base plugin target delegate to implement standard functions.
 */
abstract class AbstractPluginTargetDelegate implements PluginTargetDelegate {

	/** The ant builder. */
	AntBuilder ant
	
	/** The build context. */
	BuildContext buildContext
		
	/** The logger. */
	protected final SimpleLogger log

	/**
	 * Constructs a new <code>AbstractPluginTargetDelegate</code> instance.
	 * 
	 * @param ant the ant builder
	 * @param buildContext the build context
	 */
	AbstractPluginTargetDelegate(AntBuilder ant, BuildContext buildContext) {
		// The builder must be assigned before the logger is created, because
		// SimpleLogger.getInstance is given this.ant.
		this.ant = ant
		this.buildContext = buildContext
		
		// Init logging
		this.log = SimpleLogger.getInstance(this.ant)
	}
	
	/**
	 * Execution method.
	 */
	public void execute() {		
		if (log.isDebugEnabled()) {			
			log.debug "Entering\t+AbstractPluginTargetDelegate.execute()"
		}
		
		// Initialization
		init()
				
		// Configuration check
		doCheck()
		
		// Execute method		
		doExecute()
					
		// Reached only if init, doCheck and doExecute all return without throwing.
		if (log.isDebugEnabled()) {			
			log.debug "Exiting\t+AbstractPluginTargetDelegate.execute()"
		}
	}

	/**
	 * Initialization method.
	 */
	protected void init() { /* Can be implemented by subclass */ }
	
	/**
	 * Returns the logger.
	 */
	protected SimpleLogger getLog() {
		return this.log
	}
			
	/**
	 * Configuration check.
	 */
	abstract void doCheck()
		
	/**
	 * Execution method.
	 */
	abstract void doExecute()
}
