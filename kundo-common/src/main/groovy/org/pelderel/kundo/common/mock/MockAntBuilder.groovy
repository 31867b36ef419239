/*
 * Records or checks Ant builder calls instead of running them: every method call on the builder
 * goes through invokeMethod, which returns null, so no Ant task executes. setupAssertions stores
 * an ordered list of expected values. Each later call is checked against the head of that list,
 * which it then removes. Closure arguments are called at once, with the builder as delegate, so
 * nested tasks are checked against the entries that follow. Task names are only printed, never
 * compared.
 */
package org.pelderel.kundo.common.mock

import org.codehaus.groovy.runtime.InvokerHelper

/**
 * Mock Ant Builder that ensures valid ant calls are being made.  Example usage:
 *
 *          MockAntBuilder mockAntBuilder = new MockAntBuilder()
 *          def assertionValues = [[dir:"/home/junit"]]   // one attribute map per expected call, in order
 *          ...
 * 			mockAntBuilder.setupAssertions(assertionValues)
 *
 **/
class MockAntBuilder extends AntBuilder {

    public List assertions = []

    /**
     * Overloaded invokeMethod method is invoked for any ant call made
     */
    def invokeMethod(String methodName, args) {
        // Only this name stores assertions rather than being checked.
        if (methodName == "setupAssertions") {
            setupAssertions((List) args)
        }
        else {
            // With an empty list, calls are only printed and never checked.
            if(assertions.isEmpty())
            {
                println('No assertions exist in the MockAntBuilder, no checking will take place')
                println("ant task:\"${methodName}\" called with arguments:\"${args}\"")
            }
            else
            {
                List list = InvokerHelper.asList(args)

                println("process ant task ${methodName}")
                processAntTask(methodName, list)
            }
        }

        return null
    }

    /**
     * Method used to set the assertion values used by the MockAntBuilder.
     */

    void setupAssertions(List assertions)
    {
        this.assertions = assertions
    }

    private void processAntTask(String name, List list)
    {
        // With a map or closure first, each argument is either an attribute map or a nested closure
        // body. For example, mkdir(dir:"/home/junit") against head [dir:"/home/junit"] passes and
        // removes the head.
        if(list[0] instanceof Map || list[0] instanceof Closure)
        {
            list.each { entry ->

                if(entry instanceof Closure)
                {
                    entry.setDelegate(this)
                    entry.call()
                }
                else
                {
                    def assertionsMap = assertions.get(0)
                    entry.each{ key, value ->

                        println("ant task:\"${name}\" was called with parameter:\"${key}\" and value:\"${value}\"")
                        // Only keys passed in the call are compared, so extra keys in the
                        // assertion go unchecked.
                        assert assertionsMap.get(key) == value
                    }
                    if(assertions.size() > 0)
                    {
                        assertions.remove(0)
                    }
                }
            }
        }
        else
        {
            // With a plain value first, only that first argument is compared, as a whole, with the
            // head entry.
            println("ant task:\"${name}\" was called with value:\"${assertions.get(0)}\"")
            assert assertions.get(0) == list[0]
            assertions.remove(0)
        }
    }
}
