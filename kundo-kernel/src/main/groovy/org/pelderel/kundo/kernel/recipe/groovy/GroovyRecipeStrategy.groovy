/*
 * Turns a Groovy recipe file into a Recipe of plugins and phases. The constructor sets the shared
 * logger from the AntBuilder. parseRecipe reads the file with ConfigSlurper, makes one Plugin per
 * plugins entry and one Phase per target of each phase, then returns the recipe.
 */
package org.pelderel.kundo.kernel.recipe.groovy

import org.pelderel.kundo.common.logging.SimpleLogger
import org.pelderel.kundo.kernel.Phase
import org.pelderel.kundo.kernel.Plugin
import org.pelderel.kundo.kernel.Recipe
import org.pelderel.kundo.kernel.recipe.RecipeStrategy

/**
 * A RecipeStrategy that provides the functionality to read the contents of a Groovy recipe.
 *
 */
class GroovyRecipeStrategy implements RecipeStrategy {

    AntBuilder ant
    /**
     * Each parseRecipe call adds to this recipe and nothing clears it, so repeated calls on one
     * instance add to the same lists.
     */
    private Recipe recipe = new Recipe()

    /**
     * Static, so each new instance replaces the logger that all instances share.
     */
    private static SimpleLogger log

    /**
     * Public constructor.
     *
     * @param ant an AntBuilder needed for Ant-related functionality.
     *
     */
    GroovyRecipeStrategy( AntBuilder ant ){
        this.ant = ant
        log = SimpleLogger.getInstance( ant )
    }

    /**
     * Reads the plugins and phases of the given Groovy recipe file into the recipe.
     *
     * @param recipeFile the recipe file to parse
     * @return the recipe filled with the plugins and phases found in the file
     */
    @Override Recipe parseRecipe( final File recipeFile ) {

        if ( log.isDebugEnabled() ) log.debug(
                "Entering +GroovyRecipeStrategy.parseRecipe( ${recipeFile.getName()} )")

        def config = null
        try{
            config = new ConfigSlurper().parse( recipeFile.toURL() )
        } catch( Exception e ) {
            def msg = "Unable to parse recipe file, please check your configuration."
            log.error( msg )
            // Any failure while parsing reaches the caller as an IOException with this fixed
            // message.
            throw new IOException( msg )
        }

        def plugins = config.plugins
        plugins.each{
            pluginAlias, pluginString -> // pluginString should look like "groupId:artifactId:version"

            def parts = pluginString.split(':')
            // For "org.x:lib:1.0" this gives groupId org.x, artifactId lib and version 1.0. With
            // fewer than three parts, parts[2] throws; extra parts are ignored.
            def groupId = parts[0]
            def artifactId = parts[1]
            def version = parts[2]

            recipe.getPluginList().add( new Plugin( groupId, artifactId, version, pluginAlias ) )
        }

        def phases = config.phases
        phases.each{ phaseName, dependsMap ->

            dependsMap.each{
                // The key is unused, and each value becomes one Phase under phaseName.
                depends, targetString ->

                recipe.getPhaseList().add( new Phase( phaseName, targetString ) )
            }
        }

        if ( log.isDebugEnabled() ) log.debug(
                "+GroovyRecipeStrategy.parseRecipe() returning [ recipe ]")

        return recipe
    }
}
