package org.pelderel.kundo.plugins

import org.apache.tools.ant.BuildException
import org.junit.Test

import static org.junit.Assert.fail
import org.pelderel.kundo.common.PropertyUtils

/** The checkstyle target as Main.groovy runs it: through PluginTargetDelegateFactory and the plugin's own defaults */
class CheckstyleDelegateTest {

    File base = File.createTempDir()

    private void checkstyle(String source, Map settings = [:]) {
        new File(base, 'src/sample').mkdirs()
        new File(base, 'src/sample/Hello.java').text = source
        def ant = new AntBuilder()
        ant.project.baseDir = base
        // Every entry of the running JVM's classpath, split on File.pathSeparator, becomes a
        // pathelement of this path id.
        ant.path(id: 'kundo-checkstyle-plugin.dependency.path') {
            System.getProperty('java.class.path').split(File.pathSeparator).each { pathelement(location: it) }
        }
        def plugin = new File(base, 'plugin.jar').path
        // target/classes is resolved against the JVM's working directory, not base, so the test
        // has to run from the module root.
        ant.jar(destfile: plugin, basedir: new File('target/classes').absolutePath)
        def props = ['project.src.0.dir': 'src', 'project.src.0.include': '**/*.java']
        (props + settings).each { k, v -> ant.project.setProperty(k, v) }
        PropertyUtils.getPrefixedIndexedProperties(ant, 'project', props as Properties)
        PluginTargetDelegateFactory.getInstance(ant).newPluginTargetDelegate(plugin, 'checkstyle', CheckstyleDelegate.name).execute()
    }

    @Test
    void cleanSourceGetsXmlAndHtmlReports() {
        checkstyle('package sample;\n\nimport java.util.List;\n\npublic class Hello {\n    private List<String> names;\n}\n')
        // Four report entries are expected; only the count is checked, not the file names.
        assert new File(base, 'build/checkstyle').list().size() == 4
    }

    @Test
    void violationFailsTheBuild() {
        try {
            checkstyle('package sample;\n\nimport java.util.*;\n\npublic class Hello {\n    private List<String> names;\n}\n')
            fail('a star import passed')
        } catch (BuildException e) {
            // The single star import is the only finding, hence the count of one.
            assert e.message.contains('1 errors')
        }
    }

    @Test
    void optionalDirsKeepTheMainFindings() {
        new File(base, 'extra').mkdirs()
        new File(base, 'extra/X.java').text = 'package x;\n\npublic class X {\n}\n'
        checkstyle('package sample;\n\nimport java.util.*;\n\npublic class Hello {\n    private List<String> names;\n}\n',
                ['checkstyle.optional.dirs': 'extra', 'checkstyle.failonviolation': 'false'])
        def xml = new File(base, 'build/checkstyle/checkstyle.xml').text
        // Both the optional directory's file and the main source's star-import finding must be in
        // one report.
        assert xml.contains('X.java') && xml.contains('AvoidStarImportCheck')
    }
}
