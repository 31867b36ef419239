/*
 * Builds recipes from three small local classes, runs PomRecipeTransformationStrategy into a
 * temporary file and parses the POM with XmlSlurper. Project versions come from
 * global.artifact.<kind>.version properties that the pom helper sets from its map, while
 * dependencies carry their own versions.
 */
package org.pelderel.kundo.plugins.recipe

import groovy.util.slurpersupport.GPathResult
import org.junit.Test
import org.pelderel.kundo.plugins.context.BuildContext

/** The POM written for a recipe that a caller hands in, and the version it takes */
class PomRecipeTransformationStrategyTest {

    /**
     * One class serves as project artifact, dependency and exclusion coordinates; fields left null
     * are for the strategy to handle.
     */
    static class Coordinates { String groupId, artifactId, version, packaging, type, scope; List exclusionList }
    static class Parent { def recipe }
    static class PomRecipe { Coordinates artifact; Parent parent; List dependencyList = [], profileList = [], repositoryList = [] }

    static PomRecipe app = new PomRecipe(artifact: new Coordinates(groupId: 'org.example', artifactId: 'app', packaging: 'war'))

    /**
     * Each map key becomes a property name, for example development gives
     * global.artifact.development.version.
     */
    private GPathResult pom(Map versions, PomRecipe recipe = app) {
        def ant = new AntBuilder()
        versions.each { k, v -> ant.project.setProperty("global.artifact.${k}.version", v) }
        def file = File.createTempFile('pom', '.xml')
        file.deleteOnExit()
        new PomRecipeTransformationStrategy(ant, new BuildContext(ant)).transformRecipe(recipe, file.path)
        new XmlSlurper().parse(file)
    }

    @Test
    void writesCoordinatesParentAndDependencies() {
        def base = new PomRecipe(artifact: new Coordinates(groupId: 'org.example', artifactId: 'base'))
        def lib = new Coordinates(groupId: 'org.lib', artifactId: 'lib', version: '2.0', scope: 'runtime',
                exclusionList: [new Coordinates(groupId: 'org.old', artifactId: 'old')])
        def pom = pom([development: '1.1-SNAPSHOT'],
                new PomRecipe(artifact: app.artifact, parent: new Parent(recipe: base), dependencyList: [lib]))

        assert [pom.groupId, pom.artifactId, pom.version, pom.packaging]*.text() == ['org.example', 'app', '1.1-SNAPSHOT', 'war']
        // The parent's coordinates set no version, yet it gets 1.1-SNAPSHOT from the same global
        // property as the project.
        assert [pom.parent.artifactId, pom.parent.version]*.text() == ['base', '1.1-SNAPSHOT']
        def dependency = pom.dependencies.dependency
        assert [dependency.artifactId, dependency.version, dependency.scope]*.text() == ['lib', '2.0', 'runtime']
        // A null type writes no type element at all.
        assert dependency.type.size() == 0
        assert dependency.exclusions.exclusion.groupId.text() == 'org.old'
    }

    @Test
    void releaseVersionWinsOverDevelopment() {
        // With both versions set, the release value 1.0 is used, not 1.1-SNAPSHOT.
        assert pom([release: '1.0', development: '1.1-SNAPSHOT']).version.text() == '1.0'
        // app's empty dependencyList produces no dependencies element.
        assert pom([development: '1.1-SNAPSHOT']).dependencies.size() == 0
    }
}
