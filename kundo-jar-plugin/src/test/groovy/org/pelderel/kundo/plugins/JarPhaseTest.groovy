/*
 * Runs the full kernel path. It writes a recipe that declares the jar plugin by Maven coordinates
 * and adds a package_ phase depending on jar:jar, then names the kundo home and the two strategy
 * classes in properties. KernelFactory builds a kernel whose execute turns the phases into Ant
 * targets, and the test then runs package_. The plugin artifact has to be retrievable through the
 * Maven strategy for the phase to find its delegate.
 */
package org.pelderel.kundo.plugins

import org.junit.Test
import org.pelderel.kundo.common.PropertyUtils
import org.pelderel.kundo.kernel.factory.KernelFactory

import java.util.zip.ZipFile

/** A recipe phase as kundo.xml runs it: KernelFactory, Kernel and the installed jar plugin */
class JarPhaseTest {

    @Test
    void packagePhaseMakesTheJar() {
        def base = File.createTempDir()
        new File(base, 'classes/sample').mkdirs()
        new File(base, 'classes/sample/Hello.class').text = 'x'
        // In "jar:jar", the part before the colon is the alias declared under plugins and the part
        // after it is the plugin's target.
        new File(base, 'Recipe.groovy').text = '''plugins { jar = "org.pelderel.kundo.plugins:kundo-jar-plugin:1.0" }
phases { package_ { depends = "jar:jar" } }'''
        def ant = new AntBuilder()
        ant.project.baseDir = base
        // kundo.home is relative to the working directory, so the sibling kundo-kernel module must
        // sit beside this one.
        def props = ['global.artifactid': 'sample', 'project.src.0.output': 'classes', 'recipe': "$base/Recipe.groovy",
                     'kundo.home': new File('../kundo-kernel/src/main/kundo').absolutePath,
                     'pico.container.DependencyManagementStrategy':
                             'org.pelderel.kundo.kernel.dependency.maven.MavenAntTaskDependencyManagementStrategy',
                     'pico.container.RecipeStrategy': 'org.pelderel.kundo.kernel.recipe.groovy.GroovyRecipeStrategy']
        props.each { k, v -> ant.project.setProperty(k, v) }
        // This defines the 'kundo' task that the generated targets invoke to run a plugin target.
        ant.taskdef(name: 'kundo', classname: 'org.codehaus.groovy.ant.Groovy')
        PropertyUtils.getPrefixedIndexedProperties(ant, 'project', props as Properties)
        // Executing the kernel is what adds package_ to the project, so it must come before
        // executeTarget.
        KernelFactory.getInstance(ant).newKernel().execute()

        ant.project.executeTarget('package_')

        assert new ZipFile(new File(base, 'build/sample.jar')).getEntry('sample/Hello.class') != null
    }
}
