package org.pelderel.kundo.plugins.recipe

/**
 * Interface specification for strategies to transform recipes.
 *
 */
interface RecipeTransformationStrategy {
	/**
	 * Used to transform a recipe to create a new recipe.
	 *
	 * @param recipe The recipe to transform
	 * @param context The context of the transformation
	 */
	public void transformRecipe (Object recipe, Object context)
}
