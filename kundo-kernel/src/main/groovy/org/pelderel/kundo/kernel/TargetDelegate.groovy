/*
 * Holds a target's task name, its own name and its argument map, and renders them as readable
 * text.
 */
package org.pelderel.kundo.kernel

/** Class <code>TargetDelegate</code> is the configurator for a
  * target.
  **/
class TargetDelegate {
    String taskName
    String name
    Map args

    /**
     * The untyped parameters are coerced to the String and Map field types when assigned.
     */
    public TargetDelegate( def taskName, def name, def args) {
        this.taskName = taskName
        this.name = name
        this.args = args
    }

    public String toString() {
        return "TargetDelegate[ taskName=\"$taskName\", name=\"$name\", args=\"${args}\" ]"
    }
}
