/*
 * Builds plugin target delegates by loading a named class and letting PicoContainer construct it
 * and inject its dependencies. Callers get the one shared factory from getInstance, which rebinds
 * it to the current AntBuilder, and then call newPluginTargetDelegate. That method first copies
 * META-INF/plugin.properties from the plugin archive into Ant properties. Only then does it read
 * the project properties prefixed with the plugin ID, so the archive's values are part of the
 * plugin's configuration. The container receives those properties, the delegate class, an
 * initialised Groovy MetaClass, the AntBuilder and a fresh BuildContext. Class-loading and
 * container failures are rethrown as BuildException.
 */
package org.pelderel.kundo.plugins

import org.apache.tools.ant.BuildException
import org.pelderel.kundo.common.PropertyUtils
import org.pelderel.kundo.common.logging.SimpleLogger
import org.pelderel.kundo.plugins.context.BuildContext
import org.picocontainer.DefaultPicoContainer
import org.picocontainer.MutablePicoContainer
import org.picocontainer.PicoContainer
import org.picocontainer.PicoException
import org.picocontainer.containers.PropertiesPicoContainer
import org.picocontainer.injectors.MultiInjection
import java.util.jar.JarFile

/** 
 * Builds an instance of a PluginTargetDelegate, using Picocontainer to inject AntBuilder and BuildContext
 * dependencies into the target delegate instance
 *  
 */
class PluginTargetDelegateFactory {

	/**
	 * Created lazily by getInstance and then reused for the life of the class.
	 */
	private static PluginTargetDelegateFactory instance
	
	/**
	 * Bound to the AntBuilder given at first construction; later setAnt calls do not replace it.
	 */
	private final SimpleLogger log

	/** A reference to the Ant project context in which this build is operating */
	private AntBuilder ant
	
	private PluginTargetDelegateFactory(def ant) {
		this.ant = ant
		this.log = SimpleLogger.getInstance(ant)
	}
	
	/**
	 * On the first call the instance is built; on every later call only its ant field is replaced,
	 * so each delegate uses the most recently passed builder.
	 */
	public static PluginTargetDelegateFactory getInstance(def ant) {
		if (instance == null) {
			instance = new PluginTargetDelegateFactory(ant)
		} else {
			instance.setAnt(ant)
		}
		return instance
	}
	
	public void setAnt(AntBuilder ant) {
		this.ant = ant
	}

	/**
	 * Create a new instance of the PluginTargetDelegate implementation passed in
	 * @param archivePath the path to the archive of the plugin requesting the implementation of a plugin target
	 * @param pluginId the ID of the plugin requesting the implementation of a plugin target
	 * @param clazz the implementation of a PluginTargetDelegate that is to be instantiated
	 * @return an initialised implementation of a PluginTargetDelegate
     * @throws BuildException
	 */
	public PluginTargetDelegate newPluginTargetDelegate(String archivePath, String pluginId, String clazz) {
		
		if (log.isDebugEnabled()) {
		    log.debug("Entering\t+PluginTargetDelegateFactory.newPluginTargetDelegate() with params " + "[ ${archivePath}, ${pluginId}, ${clazz} ]")
		}
		
		def delegateClass
		def pluginTargetDelegate
		
		try {
			// The class is resolved through the factory's own class loader, so it must be visible
			// there.
			delegateClass = this.class.classLoader.loadClass(clazz)
		
		} catch (ClassNotFoundException cnfe) {
			throw new BuildException("Unable to find PluginTargetDelegate implementation - ${cnfe.message}")
		}
		
		try {
		    
		    // Obtains the plugin.properties from the plugin archive and populates the build properties context
			loadPluginArchiveProperties(archivePath, ant)

		    // Camel-cased properties carrying the plugin ID prefix become a parent container, so
		    // the delegate can be given values by key.
		    PicoContainer propsContainer = 
					new PropertiesPicoContainer(getPluginProperties(pluginId, ant))

			MutablePicoContainer pico = 
					new DefaultPicoContainer(new MultiInjection(), propsContainer)
			
			// Project properties become defaults of a new Properties object, so values copied from
			// the archive just above are included.
			pico.addComponent(PropertyUtils.getPrefixedIndexedProperties(ant, pluginId, new Properties(ant.project.properties)))
					
			pico.addComponent(delegateClass)
			
            // Groovy objects expose setMetaClass, which MultiInjection's setter injection can
            // target, so a ready MetaClass for the delegate class is supplied.
            addInitializedMetaClass(pico,delegateClass)

			pico.addComponent(ant)
					
			pico.addComponent(getBuildContext(ant))
	  		        	        
			// The delegate is instantiated here, with its constructor and setters resolved against
			// every component registered above.
			pluginTargetDelegate = pico.getComponent(delegateClass)
		} catch (PicoException pe) {
			throw new BuildException("Unable to initialise Picocontainer for PluginTargetDelegate implementation ${clazz} - ${pe.message}")
		}					

		
		if (pluginTargetDelegate == null) {
			throw new BuildException("Picocontainer returned null PluginTargetDelegate implementation ${clazz}")
		}

        if (log.isDebugEnabled()) {
		    log.debug("Returning [ ${pluginTargetDelegate.class.name} instance ] from +PluginTargetDelegateFactory.newPluginTargetDelegate()")
		}
		
		return pluginTargetDelegate	
	}

	private void loadPluginArchiveProperties(String archivePath, AntBuilder ant) {
        def pluginJar = new JarFile(archivePath)
        def props = null
        // If no entry matches, props stays null, and iterating null in Groovy does nothing, so no
        // properties are set.
        pluginJar.entries().each {zipEntry ->
            if (zipEntry.name.equals('META-INF/plugin.properties')) {
                props = PropertyUtils.getPropertiesFromInputStream(pluginJar.getInputStream(zipEntry))
            }
        }
        pluginJar.close()
        // Ant properties cannot be changed once set, so archive values never override properties
        // the project already defines.
        props.each {key,value ->
            ant.property(name:key, value:value)
        }	    
	}
	
	/**
	 * Returns the given instance unchanged; pluginId is not used.
	 */
	public PluginTargetDelegate newPluginTargetDelegate(String pluginId, PluginTargetDelegate instance) {
		instance
	}

    private void addInitializedMetaClass(PicoContainer pico, Class clazz) {
        // A new MetaClassImpl must be initialised before it can dispatch calls.
        def mc = new MetaClassImpl(clazz)
        mc.initialize()
        pico.addComponent(mc)        
    }
    
	/**
	 * Returns the camel-cased properties from the global project properties whose names are prefixed
	 * with the given prefix.
	 * 
	 * @param prefix the prefix to match on properties in the global properties context
	 * @param ant the ant builder to use
	 * @return a Properties instance containing plugin properties
	 */
	private Properties getPluginProperties(String prefix, AntBuilder ant) {
	
		if (log.isDebugEnabled()) {
			log.debug("Entering\t+PluginTargetDelegateFactory.getPluginProperties() with params " + "[ ${prefix}, ${ant} ]")
		}
	
		def returnValue = PropertyUtils.getPrefixedCamelCaseProperties(prefix, new Properties(ant.project.properties))
		
		if (log.isDebugEnabled()) {
			log.debug("Returning [ ${returnValue} instance ] from +PluginTargetDelegateFactory.getPluginProperties()")
		}
		return returnValue
	}
	
	
	/**
	 * Builds the BuildContext under which this build is running. A new BuildContext is created
	 * and initialised on every invocation.
	 * @param ant the reference to the ant builder
	 * @return an instance of the build context
	 */
	public def getBuildContext(AntBuilder ant) {
		if (log.isDebugEnabled()) {
			log.debug("Entering\t-PluginTargetDelegateFactory.getBuildContext() with params " + "[ ${ant} ]")
		}
		
		if (log.isDebugEnabled()) {
			log.debug("BuildContext unavailable in Ant project - creating")
		}
		def buildContext = new BuildContext(ant)
		// init runs before the context is returned, so the container receives a ready context.
		buildContext.init()
		
		if (log.isDebugEnabled()) {
			log.debug("Returning [ ${buildContext} ] from -PluginTargetDelegateFactory.getBuildContext()")
		}
		return buildContext
	}
		
}
