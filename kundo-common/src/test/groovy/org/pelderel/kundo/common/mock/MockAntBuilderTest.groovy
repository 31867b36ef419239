/*
 * Checks that MockAntBuilder matches each attributed Ant call against the next queued map, in call
 * order, and removes it when it matches. A call whose attributes differ from the next map raises
 * AssertionError. An empty assertions list means every expected call happened.
 */
package org.pelderel.kundo.common.mock

import org.junit.Test

/** Ant calls checked in order against the expected attribute maps */
class MockAntBuilderTest {

    @Test
    void passesOnTheExpectedCallsAndFailsOnAnother() {
        def ant = new MockAntBuilder()
        ant.setupAssertions([[dir: '/home/junit'], [file: 'a.txt']])
        ant.mkdir(dir: '/home/junit')
        ant.delete(file: 'a.txt')
        assert ant.assertions.isEmpty()

        ant.setupAssertions([[dir: '/home/junit']])
        def failed = false
        try {
            ant.mkdir(dir: '/tmp')
        } catch (AssertionError e) {
            failed = true
        }
        assert failed
    }

    @Test
    void nestedCallsAreCheckedInOrder() {
        def ant = new MockAntBuilder()
        ant.setupAssertions([[destfile: 'a.jar'], [dir: 'classes'], [dir: '/home/junit']])
        // The three maps match jar, then the nested fileset, then mkdir; sequential passes no
        // attributes and has no map of its own.
        ant.jar(destfile: 'a.jar') { fileset(dir: 'classes') }
        ant.sequential { mkdir(dir: '/home/junit') }
        assert ant.assertions.isEmpty()
    }
}
