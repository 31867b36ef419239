/*
 * Holds the Maven-style coordinates, packaging, paths and alias of a plugin artifact, and derives
 * a short plugin id from the artifact id and group id at construction. The path fields are left
 * unset here.
 */
package org.pelderel.kundo.kernel

/** A plugin for the application.
 * 
 */
class Plugin {
	static final String DEFAULT_PACKAGING = 'jar'
	private static final String DEFAULT_NAMESPACE = 'org.pelderel.kundo.plugins'
	
	def groupId
	def artifactId
	def version
	
	def packaging = DEFAULT_PACKAGING
	
	def metadataPath
	def archivePath
	def explodedPath
	def dependencyPath
	
	def alias
	
	def id
	
	/** Create a new plugin object.
	 * 
	 * @param groupId The group id for the plugin.
	 * @param artifactId The artifact id for the plugin.
	 * @param version The plugin version.
	 * @param alias A shortcut name for the plugin.
	 */
	Plugin(def groupId, def artifactId, def version, def alias) {
		this.groupId = groupId
		this.artifactId = artifactId
		this.version = version
		this.alias = alias
		
		// This must run after groupId is assigned, because findPluginId reads groupId to decide
		// whether to prefix the id.
		this.id = findPluginId(artifactId)
	}

	/** Format the plugin in a human-readable form.
	 * 
	 */
	String toString() {
		return "Plugin [ groupId=\"${groupId}\", artifactId=\"${artifactId}\", version=\"${version}\", packaging=\"${packaging}\", id=\"${id}\" ]"
	}
	
	/** Derive a plugin id from the artifact name.
	 * 
	 * @param artifactId The artifact id.
	 * @return The derived plugin id.
	 */
	private String findPluginId(String artifactId) {
		// Parts equal in value to the first or last part are skipped and the rest are
		// concatenated, so 'kundo-java-compile-plugin' gives 'java-compile' and
		// 'kundo-java-plugin' gives 'java'.
		def parts = artifactId.split('-')
		def pluginId = ''
		parts.each { part ->
			if (!part.equals(parts[0]) && !part.equals(parts[parts.length - 1])) {
				// With more than three parts, middle parts are joined by '-', leaving out the dash
				// after a part equal to the second-to-last one.
				if (parts.length > 3) {
					pluginId += part
					if (!part.equals(parts[parts.length - 2])) {
						pluginId += '-'
					}
				} else {
					pluginId += part
				}
			}
		}
		
		// Ids outside the default namespace are qualified, so group 'my.group' turns 'java' into
		// 'my.group.java'.
		if (!groupId.equals(DEFAULT_NAMESPACE)) {
			pluginId = "${groupId}.${pluginId}"
		}
		
		return pluginId
	}
}
