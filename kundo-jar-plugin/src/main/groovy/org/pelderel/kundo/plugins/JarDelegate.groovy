/*
 * Packs the project's compiled outputs and resource outputs into one jar or zip archive using Ant.
 * Setters collect the manifest, destination folder and type, and doCheck asserts these and the
 * project properties in the build context. doExecute adds each "src" and "resources" entry's
 * output directory to the archive, then publishes the archive path as an Ant property.
 */
package org.pelderel.kundo.plugins

import org.pelderel.kundo.plugins.context.BuildContext

class JarDelegate extends AbstractPluginTargetDelegate {

	private String manifest
	
	private String destinationFolder
	
	private String type
	
	public JarDelegate(AntBuilder ant, BuildContext buildContext) {
		super(ant, buildContext)
	}

	@Override
	void doCheck() {
		// The project properties must be available in the buildContext
		assert buildContext.get("project.properties") != null
		
		assert manifest != null
		assert destinationFolder != null
		assert type != null
		// Only "jar" and "zip" pass; any other value fails the assertion in the default branch.
		switch(type){
			case "jar" : assert type.equals("jar"); break
			case "zip" : assert type.equals("zip"); break
			default : assert (type.equals("jar") || type.equals("zip"))
		}
	}

	public void setManifest(String manifest) {
		this.manifest = manifest
	}

	public void setDestinationFolder(String destinationFolder) {
		this.destinationFolder = destinationFolder
		// Adds a trailing separator so the path built in doExecute joins correctly; for example,
		// "build" becomes "build/".
		if(!destinationFolder.endsWith("/") && !destinationFolder.endsWith("\\")){
			this.destinationFolder += "/"
		}
	}
	
	public void setType(String type) {
		this.type = type
	}
	
	@Override
	void doExecute() {
		Map<String, ?> properties = buildContext.get("project.properties")
		
		List<Map<String, ?>> src = properties.get("src")
		List<Map<String, ?>> resources = properties.get("resources")
		
		// For example, folder "build/", artifact id "app" and type "zip" give "build/app.zip".
		String jarDest = destinationFolder + ant.project.getProperty("global.artifactid") + "." + type
		if (log.isDebugEnabled()) {
			log.debug(" global.artifactid : " + ant.project.getProperty("global.artifactid"))
			log.debug("Creating Jar: " + jarDest)
		}
		
		def jarOptions = [
			destfile: jarDest
		]
		
		// An empty manifest string leaves out the manifest attribute.
		if(!manifest.equals(""))
			jarOptions.put("manifest", manifest)
		
		// Create Jar file
		ant.jar(jarOptions){
			// Add classes to jar
			src.each{ projectProperty ->
				if (log.isDebugEnabled()) {
					log.debug("Adding to Jar: " + projectProperty.output)
				}
				ant.fileset(dir: projectProperty.output)
			}
			
			// Also add resources to jar
			resources.each{ projectProperty ->
				if (log.isDebugEnabled()) {
					log.debug("Adding to Jar: " + projectProperty.output)
				}
				ant.fileset(dir: projectProperty.output)
			}
		}
		// Store the location of the artifact in an Ant property
		ant.property(name: "global.artifact.location", value: jarDest)
	}
	
}
