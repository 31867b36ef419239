/*
 * Shows BuildContext prefixing each name with 'global.' and reading a non-blank property first. If
 * the property is blank, it falls back to a reference of the same name. A blank property with no
 * reference counts as unset for isSet, and makes get throw MissingPropertyException.
 */
package org.pelderel.kundo.plugins.context

import org.junit.Test

import static org.junit.Assert.fail

/** global.* lookups: a property first, else a reference, and blank counts as missing */
class BuildContextTest {

    @Test
    void propertyThenReferenceElseMissing() {
        def ant = new AntBuilder()
        ant.project.setProperty('global.artifactid', 'sample')
        // This property is blank but has a reference with the same name, so get falls through to
        // the map.
        ant.project.setProperty('global.project.properties', ' ')
        ant.project.addReference('global.project.properties', [src: []])
        ant.project.setProperty('global.build.dir', ' ')
        def context = new BuildContext(ant)

        assert context.get('artifactid') == 'sample'
        assert context.get('project.properties') == [src: []]
        assert !context.isSet('build.dir')
        try {
            context.get('build.dir')
            fail('a blank property was found')
        } catch (MissingPropertyException e) {
            assert e.message == "Unable to retrieve property or reference with name 'global.build.dir' from the Ant project"
        }
    }
}
