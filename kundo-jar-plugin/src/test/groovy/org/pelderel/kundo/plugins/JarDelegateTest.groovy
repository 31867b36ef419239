/*
 * Runs the jar target the way Main.groovy does, using a plugin jar built from target/classes. The
 * project's class output and resource directories are set both as Ant properties and as the
 * indexed global.project.properties reference. The test then checks that build/sample.jar holds
 * the class and the resource, the resource at the jar root.
 */
package org.pelderel.kundo.plugins

import org.junit.Test
import org.pelderel.kundo.common.PropertyUtils

import java.util.zip.ZipFile

/** The jar target as Main.groovy runs it: through PluginTargetDelegateFactory and the plugin's own defaults */
class JarDelegateTest {

    @Test
    void jarHoldsOutputsAndResources() {
        def base = File.createTempDir()
        new File(base, 'classes/sample').mkdirs()
        // The content need not be bytecode, since the jar only copies the file.
        new File(base, 'classes/sample/Hello.class').text = 'x'
        new File(base, 'res').mkdirs()
        new File(base, 'res/hello.properties').text = 'a=b'
        def ant = new AntBuilder()
        ant.project.baseDir = base
        def plugin = new File(base, 'plugin.jar').path
        ant.jar(destfile: plugin, basedir: new File('target/classes').absolutePath)
        // The artifact id sets the archive name: 'sample' becomes build/sample.jar, which the
        // assert below opens.
        def props = ['global.artifactid': 'sample', 'project.src.0.output': 'classes', 'project.resources.0.dir': 'res',
                     'project.resources.0.output': 'res']
        props.each { k, v -> ant.project.setProperty(k, v) }
        PropertyUtils.getPrefixedIndexedProperties(ant, 'project', props as Properties)

        PluginTargetDelegateFactory.getInstance(ant).newPluginTargetDelegate(plugin, 'jar', JarDelegate.name).execute()

        // The spread operator collects every entry name from the zip's enumeration.
        def names = new ZipFile(new File(base, 'build/sample.jar')).entries()*.name
        assert names.containsAll(['sample/Hello.class', 'hello.properties'])
    }
}
