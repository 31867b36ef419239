/*
 * Holds a phase's name and its dependencies, both untyped, with a readable string form.
 */
package org.pelderel.kundo.kernel

class Phase {

    def name
    def depends

    Phase(name, depends) {
        this.name = name
        this.depends = depends
    }

    String toString() {
        "Phase [ name=\"${name}\", depends=\"${depends}\" ]"
    }
}
