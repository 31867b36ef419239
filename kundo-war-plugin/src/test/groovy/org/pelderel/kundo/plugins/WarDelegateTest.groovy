/*
 * Runs the war target with a plugin jar built from target/classes. The test lays out class output,
 * resources, a web.xml and one dependency jar under a temporary base, then sets the artifact id,
 * build directory, runtime classpath and indexed project properties. It checks that each input
 * sits at its place inside build/sample.war, and that the delegate records the war's path as a
 * property.
 */
package org.pelderel.kundo.plugins

import org.junit.Test
import org.pelderel.kundo.common.PropertyUtils

import java.util.zip.ZipFile

/** The war target as Main.groovy runs it: through PluginTargetDelegateFactory and the plugin's own defaults */
class WarDelegateTest {

    @Test
    void warHoldsWebXmlClassesResourcesAndLibs() {
        def base = File.createTempDir()
        // No property names web.xml, so the test puts it at src/main/webapp/WEB-INF.
        ['classes/sample', 'res', 'src/main/webapp/WEB-INF'].each { new File(base, it).mkdirs() }
        new File(base, 'classes/sample/Hello.class').text = 'x'
        new File(base, 'res/hello.properties').text = 'a=b'
        new File(base, 'src/main/webapp/WEB-INF/web.xml').text = '<web-app/>'
        def ant = new AntBuilder()
        ant.project.baseDir = base
        def plugin = new File(base, 'plugin.jar').path
        ant.jar(destfile: plugin, basedir: new File('target/classes').absolutePath)
        def dep = new File(base, 'dep.jar').path
        // dep.jar is a real archive, packed from the res directory.
        ant.jar(destfile: dep, basedir: new File(base, 'res').path)
        // dep.jar, given as global.sample.runtime.classpath, is the file the assert expects under
        // WEB-INF/lib.
        def props = ['global.artifactid': 'sample', 'global.build.dir': 'build', 'global.sample.runtime.classpath': dep,
                     'project.src.0.output': 'classes', 'project.resources.0.output': 'res',
                     'project.resources.0.include': '**/*.properties']
        props.each { k, v -> ant.project.setProperty(k, v) }
        PropertyUtils.getPrefixedIndexedProperties(ant, 'project', props as Properties)

        PluginTargetDelegateFactory.getInstance(ant).newPluginTargetDelegate(plugin, 'war', WarDelegate.name).execute()

        def names = new ZipFile(new File(base, 'build/sample.war')).entries()*.name
        assert names.containsAll(['WEB-INF/web.xml', 'WEB-INF/classes/sample/Hello.class',
                                  'WEB-INF/classes/hello.properties', 'WEB-INF/lib/dep.jar'])
        // The recorded location is build/sample.war, relative to base.
        assert ant.project.getProperty('global.artifact.location') == 'build/sample.war'
    }
}
