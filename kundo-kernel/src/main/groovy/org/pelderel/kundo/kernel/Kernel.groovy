/*
 * Turns a recipe file into Ant targets on the project held by the AntBuilder. Construction reads
 * the debug flag and sets up the shared logger. execute then parses the recipe, fetches each
 * plugin with its dependencies, reads the plugin's task configuration from its jar and adds one
 * Ant target per configured task, and finally adds one target per recipe phase. Phase depends
 * strings are rewritten so that "alias:target" entries point at the groupId.artifactId.target
 * names given to plugin targets. The parsed recipe is held in a field that every later step reads,
 * so parsing must come first.
 */
package org.pelderel.kundo.kernel

import org.apache.tools.ant.Target
import org.pelderel.kundo.common.logging.SimpleLogger
import org.pelderel.kundo.kernel.dependency.DependencyManagementException
import org.pelderel.kundo.kernel.dependency.DependencyManagementStrategy
import org.pelderel.kundo.kernel.recipe.RecipeStrategy

import java.util.jar.JarFile

public class Kernel{
    AntBuilder ant
    DependencyManagementStrategy dependencyManagementStrategy
    RecipeStrategy recipeStrategy
    /**
     * Set by parseRecipe and null until that step has run; namespacing, plugin processing and
     * phase processing all read it.
     */
    private Recipe recipeObject
    /**
     * Static, so every Kernel shares one logger and the most recent init decides whether debug
     * output is on.
     */
    private static SimpleLogger log
    private String fs = File.separator

	Kernel(AntBuilder ant, DependencyManagementStrategy dependencyManagementStrategy
            , RecipeStrategy recipeStrategy) {
        this.ant = ant
        this.recipeStrategy = recipeStrategy
        this.dependencyManagementStrategy = dependencyManagementStrategy
        init()
    }
    
    public void init(){
        println("[INFO] Loading kundo configuration...")
        // An unset kundo.debug.enabled property is treated as the string "false".
        def debugEnabled = ant.project.getProperty( "kundo.debug.enabled" )
        if(debugEnabled == null){
            debugEnabled = Boolean.FALSE.toString()
        }

        println("[INFO] Initialising kundo logger. Debug enabled=" + debugEnabled)
        log = SimpleLogger.getInstance(ant)
        log.setDebugEnabled(debugEnabled)
        println("[INFO] Configuration loaded.")
        if(log.isDebugEnabled()){log.debug("Exiting -Kernel.init()")}
    }
    
    /**
     * The order matters: processPlugins and processPhases read the recipe object that parseRecipe
     * sets.
     */
    public void execute(){
        if(log.isDebugEnabled()){log.debug("Entering\t+Kernel.execute()")}
        
        parseRecipe()

        processPlugins()

        processPhases()
        
        if(log.isDebugEnabled()){log.debug("Exiting +Kernel.execute()")}
    }
    
    protected void parseRecipe(){
        if(log.isDebugEnabled()){log.debug("Entering #Kernel.parseRecipe()")}
        def recipe = ant.project.getProperty( "recipe" )
        // A missing or blank recipe property fails before any file access.
        if( recipe == null || recipe.trim().equals("") ){
            def msg = "Unable to find required property \'recipe\'."
            log.error(msg)
            throw new MissingPropertyException(msg)
        }

        def recipeFile = new File( recipe )
        if( !recipeFile.exists() ){
            def msg = "Recipe.groovy does not exist."
            log.error(msg)
            throw new IOException(msg)
        }

        recipeObject = recipeStrategy.parseRecipe( recipeFile )
        // Namespacing runs right after parsing because getTargetName looks aliases up in the
        // plugin list just parsed.
        this.namespacePhases()
        if(log.isDebugEnabled()){log.debug("Exiting #Kernel.parseRecipe()")}
    }

    private void namespacePhases(){
        def phaseList = recipeObject.getPhaseList()

        // The rewrite takes effect through setDepends on each phase object; assigning the result
        // to the loop variable does not change the list.
        for( phase in phaseList ){
            phase = doNamespace( phase )
        }
    }

    // Rewrites "alias:target" entries of the depends string into fully qualified target names
    private Phase doNamespace( phase ){
        if(log.isDebugEnabled()){log.debug("Entering -Kernel.doNamespace( $phase )")}
        def depends = phase.getDepends()
        // Spaces are removed first, so "a, b" and "a,b" are handled alike.
        depends = depends.replace( " ", "" )
        def namespace = null
        def target = null
        def newDepends = ""
        def colonIndex = -1

        if( depends.indexOf( ":" ) != -1 ){
            // Each pass consumes the leading entry of what remains. Example: "compile, jv:test"
            // becomes "compile,jv:test"; the first colon lies past the first comma, so "compile"
            // is taken with an empty namespace and depends shrinks to "jv:test"; the next pass
            // finds no comma, strips "jv:" and appends getTargetName("jv", "test"), giving
            // "compile,g.a.test", where g and a are the groupId and artifactId of the plugin
            // aliased jv.
            while( ( colonIndex = depends.indexOf( ":" ) ) != -1 ){
                def commaIndex = depends.indexOf( "," )
                namespace = depends.substring( 0, colonIndex )

                if( commaIndex != -1 ){
                    // A colon past the first comma means the leading entry has no namespace.
                    if( colonIndex > commaIndex ){
                        target = depends.substring( 0
                                , commaIndex )
                        namespace = ""
                        depends = depends.substring( commaIndex + 1 )
                    }
                    else{
                        target = depends.substring(  colonIndex  + 1
                                , commaIndex )
                        depends = depends.substring( commaIndex + 1 )
                    }

                    // The phase and local namespaces, like an empty one, keep the bare target
                    // name.
                    if( namespace.equals( "phase" ) || namespace.equals( "local" ) || namespace.equals( "" ) ){
                        newDepends += target + ","
                    }
                    else{
                        newDepends += getTargetName( namespace, target ) + ","
                    }
                }
                else{
                    // This is the last namespaced entry: everything up to and including the colon
                    // is dropped and the rest is the target.
                    target = depends.substring( colonIndex + 1 )
                    depends = ""
                    if( namespace.equals( "phase" ) || namespace.equals( "local" ) ){
                        newDepends += target
                    }
                    else{
                        newDepends += getTargetName( namespace, target )
                    }
                }
            }
            // Entries left after the last namespaced one, as "clean" in "jv:test,clean", are
            // appended, giving "g.a.test,clean".
            if( !depends.equals( "" ) )
                newDepends += depends
        }
        else{
            // With no colon at all the depends string is kept as it is, minus spaces.
            newDepends = depends
        }

        phase.setDepends( newDepends )
        if(log.isDebugEnabled()){log.debug("-Kernel.doNamespace() returning [ $phase ]")}
        return phase
    }

    private String getTargetName( namespace, targetName ){
        if(log.isDebugEnabled()){log.debug("Entering -Kernel.getTargetName( $namespace , $targetName )")}
        def namespacedName = null
        def groupId = null
        def artifactId = null
        def alias = null
        
        def pluginList = recipeObject.getPluginList()
        // If several plugins share an alias, the last one in the list wins.
        for( plugin in pluginList ){
            if( plugin.getAlias().equals( namespace ) ){
                groupId = plugin.getGroupId()
                artifactId = plugin.getArtifactId()
                alias = plugin.getAlias()
            }
        }
        
        // An unknown alias fails the whole recipe parse with MissingPropertyException.
        if( alias == null ){
            def msg = "Unable to find plugin with alias $namespace"
            log.error(msg)
            throw new MissingPropertyException(msg)
        }
        else if( groupId == null || artifactId == null ){
            def msg = "Insufficient artifact information for plugin with alias $alias"
            log.error(msg)
            throw new MissingPropertyException(msg)
        }

        // This name format matches the one createTargetList gives plugin targets, so rewritten
        // depends name those targets.
        namespacedName = groupId + "." + artifactId + "." + targetName
        
        if(log.isDebugEnabled()){log.debug("-Kernel.getTargetName() returning [ $namespacedName ]")}
        return namespacedName
    }

    protected void processPlugins(){
        if(log.isDebugEnabled()){log.debug("Entering #Kernel.processPlugins()")}
        def pluginList = recipeObject.getPluginList()

        for( plugin in pluginList ){
            try{
                // The returned plugin is the one used below, so its archive and dependency paths
                // come from the dependency strategy.
                plugin = dependencyManagementStrategy.retrievePluginWithDependencies( plugin )
            }catch( DependencyManagementException dme ){
                def msg = "Unable to retrieve artifact " + plugin.getGroupId()
                                + ":" + plugin.getArtifactId()
                                + ":" + plugin.getVersion()
                                + "."
                log.error(msg)
                // Retrieval failures are reported as an IOException naming group, artifact and
                // version.
                throw new IOException(msg)
            }
            def targets = this.createTargetList( plugin )
            this.createDynamicTargets( plugin, targets )
        }

        if(log.isDebugEnabled()){log.debug("Exiting #Kernel.processPlugins()")}
    }

    protected List createTargetList( Plugin plugin ){
        List targets = []
        def pluginJar =
                new JarFile( plugin.getArchivePath().getAbsolutePath() )
        def config = null
        // All jar entries are scanned; only META-INF/plugin.groovy is parsed, as ConfigSlurper
        // config.
        pluginJar.entries().each{ zipEntry ->
            if( zipEntry.getName().equals( "META-INF/plugin.groovy" ) ){
                def inputStream = pluginJar.getInputStream( zipEntry )
                config = new ConfigSlurper().parse( inputStream.getText() )
            }
        }
        pluginJar.close()
     
        // project.targets maps each target name to a map of task name to argument map; each task
        // yields one TargetDelegate, whose target name is prefixed with groupId.artifactId.
        config.project.targets.each{ target ->
            target.getValue().each{ taskName, argsMap ->
                targets.add(
                        new TargetDelegate(
                                taskName
                                , ( plugin.getGroupId() + "." + plugin.getArtifactId() + "." + target.getKey() )
                                , argsMap
                        )
                )
            }
        }

        return targets
    }

    protected void createDynamicTargets( Plugin plugin, List targets ){
        targets.each{ targetDelegate ->
            def task = ant.project.createTask( "kundo" )
            task.setSrc( new File( ant.project.getProperty( "kundo.home" )
                    + "/plugins/groovy/Main.groovy" ) )
            def className = targetDelegate.args.get( "bean" )
            // An optional pluginIdSuffix extends the plugin id with a dot; for example, id p and
            // suffix x give p.x.
            def pluginSuffix = targetDelegate.args.get( "pluginIdSuffix" )
            def pluginId = null
            if( pluginSuffix != null && pluginSuffix != "" ){
                    pluginId = plugin.getId() + "." + pluginSuffix
            }
            else{
                pluginId = plugin.getId()
            }
            // The archive path is quoted so that a path with spaces stays one argument; the plugin
            // id and the bean class name follow.
            task.createArg().setLine( "\"" 
                    + plugin.getArchivePath() + "\" " + pluginId + " " + className )
            task.setClasspath( plugin.getDependencyPath() )
            task.init()
            def target = new Target()
            target.setProject( ant.project )
            target.setName( targetDelegate.name )
            task.setOwningTarget( target )
            target.addTask( task )
            // The target is only registered here; it runs when something that depends on it is
            // run.
            ant.project.addTarget(target)
        }
    }
    
	protected void processPhases(){
        if(log.isDebugEnabled()){log.debug("Entering #Kernel.processPhases()")}

		def phases = this.recipeObject.getPhaseList()

        // All phases are logged before any is registered.
        for( phase in phases ){
            log.info( "Creating phase " + phase.getName() + ".depends = \"" + phase.getDepends() + "\"" )
        }

        for( phase in phases ){
            createPhaseTarget( phase )
        }

        if(log.isDebugEnabled()){log.debug("Exiting #Kernel.processPhases()")}
	}

    /**
     * Registers, rather than runs, a target named after the phase, whose depends are the already
     * rewritten string.
     */
    private void createPhaseTarget( phase ){
        if(log.isDebugEnabled()){log.debug("Entering -Kernel.createPhaseTarget( $phase )")}

        def targetDepends = phase.getDepends()
        def targetName = phase.getName()
        def target = new Target()
        target.setProject ( ant.project )
        target.setName( targetName )

        // The literal string "null" counts as missing, as does a blank string.
        if( targetDepends == null || targetDepends.equals( "null" )
                || targetDepends.trim().length() <= 0 ){
            def msg = "phase: " + targetName + " has no depends string"
            log.error(msg)
            throw new MissingPropertyException(msg)
        }
        else{
            target.setDepends( targetDepends )
            target.setDescription( "Dynamic target named: " + targetName )
            // The target is added inside the builder's sequential closure.
            ant.sequential{
                ant.project.addTarget( target )
            }
        }

        if(log.isDebugEnabled()){log.debug("Exiting -Kernel.createPhaseTarget()")}
    }
}
