/*
 * Writes a recipe out as a Maven 4.0.0 POM file at the given path, streaming XML through a
 * MarkupBuilder over a FileWriter. transformRecipe picks a version from the build context, then
 * writes the project coordinates, an optional parent block and a dependencies block with
 * per-dependency exclusions, and finally closes the writer.
 */
package org.pelderel.kundo.plugins.recipe

import groovy.xml.MarkupBuilder
import org.pelderel.kundo.plugins.context.BuildContext

class PomRecipeTransformationStrategy implements RecipeTransformationStrategy{
	// instance variables
	private def ant
	private def buildContext
	
	// constructors
	PomRecipeTransformationStrategy(AntBuilder ant, BuildContext buildContext){
		this.ant = ant
		this.buildContext = buildContext
	}
	
	// methods
	void transformRecipe(def recipe, def metadataLocation) {
		// determine the artifact version from the build context
		def artifactVersion
		// The release version wins whenever it is set, and the development version is the fallback
		// otherwise, so one build yields exactly one version.
		if(buildContext.isSet("artifact.release.version")){
			artifactVersion = buildContext.get("artifact.release.version")
		}
		else{
			artifactVersion = buildContext.get("artifact.development.version")
		}
		
		// initialize a file writer for the given target location
		def writer = new FileWriter(metadataLocation)

		def pomBuilder = new MarkupBuilder(writer)
		
// prepare all data lists
		def dependencyList = recipe.getDependencyList()
		recipe.getProfileList()
		recipe.getRepositoryList()
		def parent = recipe.getParent()
		
		pomBuilder.project('xmlns':'http://maven.apache.org/POM/4.0.0', 'xmlns:xsi':'http://www.w3.org/2001/XMLSchema-instance', 'xsi:schemaLocation':'http://maven.apache.org/POM/4.0.0 http://maven.apache.org/xsd/maven-4.0.0.xsd'){
// basic settings of the pom: model version, group id, artifact id, version and packaging
			pomBuilder.modelVersion('4.0.0')
			pomBuilder.groupId(recipe.getArtifact().getGroupId())
			pomBuilder.artifactId(recipe.getArtifact().getArtifactId())
			pomBuilder.version(artifactVersion)
			pomBuilder.packaging(recipe.getArtifact().getPackaging())
// write the parent data
			if(parent != null){
				pomBuilder.parent(){
					pomBuilder.groupId(parent.getRecipe().getArtifact().getGroupId())
					pomBuilder.artifactId(parent.getRecipe().getArtifact().getArtifactId())
					// The parent's version reuses this artifact's own version rather than anything
					// from the parent recipe, so parent and child always share one version.
					pomBuilder.version(artifactVersion)
				}
			}
// write the <dependencies> section, one <dependency> per direct dependency (<groupId>,<artifactId>,<version>,<type>,<scope>(,<exclusions>))
			if(!dependencyList.isEmpty()){
				pomBuilder.dependencies(){
					dependencyList.each { dependency ->
						pomBuilder.dependency(){
							pomBuilder.groupId(dependency.getGroupId())
							pomBuilder.artifactId(dependency.getArtifactId())
							pomBuilder.version(dependency.getVersion())
							// The type element is written only when the type is non-null and
							// non-empty, so Maven applies its default type otherwise.
							if(dependency.getType() != null && dependency.getType() != ''){
								pomBuilder.type(dependency.getType())
							}
							pomBuilder.scope(dependency.getScope())
// write the exclusions in case of needed
							if(dependency.getExclusionList() != null){
								pomBuilder.exclusions(){
									dependency.getExclusionList().each { exclusion ->
										pomBuilder.exclusion(){
											pomBuilder.artifactId(exclusion.getArtifactId())
											pomBuilder.groupId(exclusion.getGroupId())
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Closing flushes the buffered XML to the file.
		writer.close()
 	}
	
}
