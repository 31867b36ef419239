/*
 * Builds a WAR archive through Ant, using paths passed in through setters and project data held in
 * the build context. The setters store the web folder, manifest and destination folder, and add a
 * trailing slash to the folder paths. doCheck asserts that these values and the required context
 * keys are present. doExecute joins the stored paths directly, then packs the web folder, compiled
 * output, filtered resources and runtime classpath jars, and publishes the archive's path as an
 * Ant property. The setters therefore have to run before doExecute.
 */
package org.pelderel.kundo.plugins

import org.pelderel.kundo.plugins.context.BuildContext

/**
 * Executes <code>war</code> target in the <code>war</code> mode.
 */
class WarDelegate extends AbstractPluginTargetDelegate {
    
    /**
     * Only this scope's classpath is packed into the archive as libraries; each scope is looked up
     * under the context key "<artifact>.<scope>.classpath".
     */
    private final static WAR_SCOPES = ["runtime"]
    
    /**
     * Path to the web root directory
     */
    private String webFolder
    
    /**
     * Absolute path to MANIFEST.MF
     */
    private String manifest
    
    /**
     * Will contain destination folder where war archive is created
     */
    private String destinationFolder
    
    /**
     * Separator used to split classpath strings, for example ":" on Unix and ";" on Windows.
     */
    private String ps = File.pathSeparator
    
    /**
     * @param ant the <code>AntBuilder</code> used to run the war task
     * @param buildContext a reference to the Kundo <code>build.context</code>
     */
    WarDelegate(AntBuilder ant, BuildContext buildContext) {
        super(ant, buildContext)
    }
    
    /**
     * Checks that the settings required by this plugin are present
     */
    void doCheck () {
        assert webFolder != null
        assert manifest != null
        assert destinationFolder != null
        assert buildContext.isSet("project.properties")
        assert buildContext.isSet("build.dir")
    }
    
    /**
     * Intialize plugin with this method to tell it where override default path to webroot directory
     * @param webFolder path to webapp files
     */
    void setWebFolder (String webFolder) {
        this.webFolder = webFolder
        
        // A slash is appended unless the path already ends in a slash or backslash, so "web"
        // becomes "web/" and "WEB-INF/web.xml" can be appended directly in doExecute.
        if (!(webFolder.endsWith("/") || webFolder.endsWith("\\"))) {
            this.webFolder += "/"
        }
    }
    
    /**
     * Initialize plugin with this method to tell where to look for MANIFEST.MF file
     * @param manifest full path to MANIFEST.MF file
     */
    void setManifest (String manifest) {
        this.manifest = manifest
    }
    
    /**
     * Initialize plugin with this method to specify destination folder where to put war into
     * @param destinationFolder String path to folder where to store war
     */
    void setDestinationFolder (String destinationFolder) {
        this.destinationFolder = destinationFolder
        // The same normalization applies here: "target" becomes "target/", so the archive lands at
        // "target/<artifact>.war".
        if (!(destinationFolder.endsWith("/") || destinationFolder.endsWith("\\"))) {
            this.destinationFolder += "/"
        }
    }
    
    /**
     * Creates war archive in destination folder specified in <code>destinationFolder</code> variable
     */
    void doExecute () {
        // The "src" and "resources" entries are lists whose items supply an output directory, and
        // for resources an include pattern.
        Map properties = buildContext.get("project.properties")
        List srcProjectProperties = properties.get("src")
        List resourceProjectProperties = properties.get("resources")
        
        String artifactName = ant.project.getProperty("global.artifactid")
        // For example, destinationFolder "target/" and artifact id "app" give "target/app.war".
        String warDest = this.destinationFolder + artifactName + ".war"
        String webxmlLocation = this.webFolder + "WEB-INF/web.xml"
        
        if (log.isDebugEnabled()) {
            log.debug("Creating War: ${artifactName}")
            log.debug("webFolder: ${webFolder}")
            log.debug("webxmlLocation: ${webxmlLocation}")
            log.debug("artifactName: ${artifactName}")
            log.debug("warDest: ${warDest}")
        }
        
        def warOptions = [destfile:warDest,webxml:webxmlLocation]
        // An empty string means the manifest attribute is omitted; doCheck asserts that the value
        // is non-null.
        if (!manifest.equals("")) {
            warOptions.put("manifest", manifest)
        }
        
        // Any earlier archive is removed first, so the war task writes a fresh file instead of
        // updating the existing one.
        ant.delete(file:warDest)
        ant.war(warOptions) {
            // The web folder contents go to the archive root.
            ant.fileset(dir:webFolder) /* Adds the web folder contents */
            srcProjectProperties.each { projectProperty ->
                    if (log.isDebugEnabled()) {
                        log.debug("class: " + projectProperty)
                    }
                    // Each source entry's output directory goes under WEB-INF/classes.
                    ant.classes(dir:projectProperty.output) /* Adds bytecode */
            }
            resourceProjectProperties.each { projectProperty ->
                    if (log.isDebugEnabled()) {
                        log.debug("resources: " + projectProperty)
                    }
                    // Resources also go under WEB-INF/classes, but only the files that match the
                    // entry's include pattern.
                    ant.classes(dir:projectProperty.output) { /* Adds resources */
                        ant.include(name:projectProperty.include)
                    }
            }
            WAR_SCOPES.each { scope ->
                if(buildContext.isSet("${artifactName}.${scope}.classpath")) {
                    String dependencies = buildContext.get("${artifactName}.${scope}.classpath")
                    // For example, "a.jar:b.jar" on Unix yields two lib entries, and both jars are
                    // placed in WEB-INF/lib.
                    dependencies.split(ps).each { dependency ->
                        if (log.isDebugEnabled()) {
                            log.debug("${scope} dependency: " + dependency)
                        }
                        ant.lib(file:dependency)
                    }
                }
            }
        }
        // The war closure has finished by this point, so the archive exists at warDest before its
        // path is published.
        log.debug("ant war task done")
        
        /* following property will be later read in lifecycle bindings */
        ant.property(name:"global.artifact.location", value:warDest)
    }
}
