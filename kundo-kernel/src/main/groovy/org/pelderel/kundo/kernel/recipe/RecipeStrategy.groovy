/*
 * Defines a pluggable contract that turns one file into a Recipe.
 */
package org.pelderel.kundo.kernel.recipe

import org.pelderel.kundo.kernel.Recipe

interface RecipeStrategy {
    /**
     * Each implementation decides how the file's contents become a Recipe.
     */
    Recipe parseRecipe(File file)
}
