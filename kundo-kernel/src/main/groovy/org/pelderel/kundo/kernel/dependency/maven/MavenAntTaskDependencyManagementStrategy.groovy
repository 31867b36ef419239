/*
 * Resolves a plugin's Maven artifact and its dependencies through the Maven Ant Tasks antlib, run
 * on the AntBuilder given to the constructor. On the first call to retrievePluginWithDependencies,
 * the local repository is found: settings.xml is located, parsed, and its localRepository is read,
 * with a default if that is empty. The artifact file is then found by the repository's directory
 * layout, and the resolved dependency fileset becomes a named Ant path set on the plugin. The
 * fields settings and localRepo keep these lookups for later calls.
 */
package org.pelderel.kundo.kernel.dependency.maven

import groovy.xml.NamespaceBuilder
import org.pelderel.kundo.common.logging.SimpleLogger
import org.pelderel.kundo.kernel.Plugin
import org.pelderel.kundo.kernel.dependency.DependencyManagementException
import org.pelderel.kundo.kernel.dependency.DependencyManagementStrategy

class MavenAntTaskDependencyManagementStrategy implements DependencyManagementStrategy{
    private static final String DEFAULT_SCOPE = "runtime"
    AntBuilder ant
    private def mvn
    /**
     * Static, but the constructor assigns it again, so the most recently built instance's
     * AntBuilder supplies the logger for all instances.
     */
    private static SimpleLogger log
    private String fs
    private String ps

    private File settings
    private File artifact
    private String localRepo

    MavenAntTaskDependencyManagementStrategy( AntBuilder ant ) {
        this.ant = ant
        // Binds element names to the Maven Ant Tasks antlib URI, so calls such as mvn.dependencies
        // run those tasks rather than plain Ant elements.
        mvn = NamespaceBuilder.newInstance( ant, "antlib:org.apache.maven.artifact.ant" )
        log = SimpleLogger.getInstance(ant)
        fs = File.separator
        ps = File.pathSeparator
    }

    private File retrieveDependencyManagementSettings() throws DependencyManagementException{
        if( log.isDebugEnabled() ) log.debug( "Entering +MavenAntTaskDependencyManagementStrategy.retrieveDependencyManagementSettings()" )
        def userHome = ant.project.getProperty( "user.home" )
        // The user's ~/.m2/settings.xml takes priority, and the M2_HOME conf copy is only a
        // fallback; if neither exists the method throws.
        settings = new File( "${userHome}${fs}.m2${fs}settings.xml" )
        if( !settings.exists() ){
            if( log.isDebugEnabled() ) log.debug( "No Maven Settings found at: ${userHome}${fs}.m2" )
            def mavenHome = System.getenv().get( "M2_HOME" )
            settings = new File( "${mavenHome}${fs}conf${fs}settings.xml" )
            if( !settings.exists() ){
                throw new DependencyManagementException( "No Maven settings found in either ${userHome} or ${mavenHome}")
            }
        }
        if( log.isDebugEnabled() ) log.debug( "+MavenAntTaskDependencyManagementStrategy.retrieveDependencyManagementSettings() returning [ ${settings.absolutePath} ]" )
        return settings
    }

    Plugin retrievePluginWithDependencies( Plugin plugin ) throws DependencyManagementException{
        // Resolved only once, then reused by every later call on this instance.
        if( localRepo == null ) localRepo = getLocalDependencyCache()
        if( log.isDebugEnabled() ) log.debug( "Entering +MavenAntTaskDependencyManagementStrategy.retrievePluginWithDependencies( plugin )" )
        def groupId = plugin.getGroupId()
        def artifactId = plugin.getArtifactId()
        def version = plugin.getVersion()
        def packaging = plugin.getPackaging()
        // The task registers the resolved files under the reference "<artifactId>.fileset", which
        // is read back after the archive check.
        mvn.dependencies(filesetId : "${artifactId}.fileset", type : "${packaging}" ){
            mvn.dependency( groupId : groupId, artifactId : artifactId, version : version)
            mvn.localRepository( path : localRepo)
        }
        // location of the artifact within the local Maven repository layout
        def groupPath = groupId.replace('.', fs)
        // For example, group org.foo, artifact bar, version 1.0 and packaging jar give
        // <localRepo>/org/foo/bar/1.0/bar-1.0.jar when the separator is "/".
        String archivePath = "${localRepo}${fs}${groupPath}${fs}${artifactId}${fs}${version}${fs}${artifactId}-${version}.${packaging}"
        plugin.setArchivePath( new File( archivePath ) )
        if( !plugin.getArchivePath().exists() ){
            throw new DependencyManagementException( "Artifact ${archivePath} does not exist")
        }

        def dependencyFileset =  ant.project.getReference( "${artifactId}.fileset" )
        def newPath = ""
        // Each entry is followed by a separator, so two jars give "a.jar:b.jar:" on Unix, and an
        // empty fileset gives "".
        dependencyFileset.each{ filePath ->
            newPath += "${filePath.toString()}${ps}"
        }
        // Declaring the path with an id registers it as a project reference, which is what the
        // next lookup reads.
        ant.path( id : "${artifactId}.dependency.path" ){
            ant.pathelement ( path : "${newPath}")
        }

        plugin.setDependencyPath( ant.project.getReference( "${artifactId}.dependency.path" ) )
        if( log.isDebugEnabled() ) log.debug("+MavenAntTaskDependencyManagementStrategy.retrievePluginWithDependencies returning with [ plugin ]" )
        return plugin
    }

    private String getLocalDependencyCache() throws DependencyManagementException{
        if( log.isDebugEnabled() ) log.debug( "Entering +MavenAntTaskDependencyManagementStrategy.getLocalDependencyCache()" )
        if( settings == null ){
            settings = retrieveDependencyManagementSettings()
        }
        // the parsed result is the <settings> root element itself
        def settingsXml = new XmlSlurper().parse(settings)
        // text() gives "" when the element is absent, so the blank check is what selects the
        // ~/.m2/repository default.
        localRepo = settingsXml.localRepository.text()
        if( localRepo == null || localRepo.trim() == "") {
            def userHome = ant.project.getProperty( "user.home" )
            localRepo = "${userHome}${fs}.m2${fs}repository"
        }
        if( log.isDebugEnabled() ) log.debug( "+MavenAntTaskDependencyManagementStrategy.getLocalDependencyCache() returning [ ${localRepo} ]" )
        return localRepo
    }

}
