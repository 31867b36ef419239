/*
 * Exercises the kernel's failure messages and the targets it generates. Each case feeds recipe
 * text through a temporary file, with the Maven dependency strategy and the Groovy recipe strategy
 * named by pico.container properties. Failing cases compare the exception message; passing cases
 * read the dependencies of the Ant targets the kernel created.
 */
package org.pelderel.kundo.kernel

import org.junit.Test
import org.pelderel.kundo.kernel.factory.KernelFactory

import static org.junit.Assert.assertEquals
import static org.junit.Assert.fail

/** The kernel's error paths, with the strategies that the kundo home names */
class KernelTest {

    /**
     * A null recipeText leaves 'recipe' unset; props are applied afterwards, so a test can supply
     * or override 'recipe' there.
     */
    private AntBuilder run(String recipeText, Map props = [:]) {
        def ant = new AntBuilder()
        ant.project.setProperty('pico.container.DependencyManagementStrategy',
                'org.pelderel.kundo.kernel.dependency.maven.MavenAntTaskDependencyManagementStrategy')
        ant.project.setProperty('pico.container.RecipeStrategy', 'org.pelderel.kundo.kernel.recipe.groovy.GroovyRecipeStrategy')
        if (recipeText != null) {
            def file = File.createTempFile('Recipe', '.groovy')
            file.deleteOnExit()
            file.text = recipeText
            ant.project.setProperty('recipe', file.path)
        }
        props.each { k, v -> ant.project.setProperty(k, v) }
        KernelFactory.getInstance(ant).newKernel().execute()
        ant
    }

    /**
     * fail throws AssertionError, which is not an Exception, so an execute that succeeds fails the
     * test instead of being caught.
     */
    private String failure(String recipeText, Map props = [:]) {
        try {
            run(recipeText, props)
        } catch (Exception e) {
            return e.message
        }
        fail('execute did not fail')
    }

    @Test
    void recipeMissingOrUnreadable() {
        assertEquals("Unable to find required property 'recipe'.", failure(null))
        // A blank value counts as missing, giving the same message as an unset property.
        assertEquals("Unable to find required property 'recipe'.", failure(null, [recipe: ' ']))
        // The message names only the file name, not the full path.
        assertEquals('Recipe.groovy does not exist.', failure(null, [recipe: '/no/such/Recipe.groovy']))
        assertEquals('Unable to parse recipe file, please check your configuration.', failure('plugins {'))
    }

    @Test
    void phasesNeedKnownAliasesAndDepends() {
        def jar = 'plugins { jar = "org.pelderel.kundo.plugins:kundo-jar-plugin:1.0" }\n'
        assertEquals('Unable to find plugin with alias jr', failure(jar + 'phases { p { depends = "jr:jar" } }'))
        // A depends string of only spaces is rejected; the message names the phase.
        assertEquals('phase: p has no depends string', failure('phases { p { depends = " " } }'))
    }

    @Test
    void unretrievableArtifactFails() {
        def msg = failure('plugins { none = "org.pelderel.kundo:no-such-plugin:0.1" }\nphases { p { depends = "none:x" } }')
        // The coordinates are reported with the packaging inserted: group:artifact:jar:version.
        assert msg.contains('org.pelderel.kundo:no-such-plugin:jar:0.1')
    }

    @Test
    void dependsKeepEveryEntry() {
        // The text is wrapped in single quotes inside the generated recipe, and p's Ant target
        // dependencies are returned in order.
        def depends = { String text -> run("phases { p { depends = '$text' } }").project.targets.p.dependencies.toList() }
        // A 'phase:' prefix is stripped, so 'phase:xa' becomes 'xa'; plain entries are kept, and
        // order is preserved.
        assertEquals(['a', 'xa', 'c'], depends('a,phase:xa,c'))
        assertEquals(['package_', 'pack'], depends('phase:package_,pack'))
    }
}
