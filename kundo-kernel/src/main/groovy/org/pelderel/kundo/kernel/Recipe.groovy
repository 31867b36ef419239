/*
 * Pairs a plugin list with a phase list; the no-argument constructor starts both empty.
 */
package org.pelderel.kundo.kernel

class Recipe {

    def pluginList

    def phaseList

    Recipe() {
        pluginList = new ArrayList()
        phaseList = new ArrayList()
    }

    /**
     * Keeps the caller's lists without copying them.
     */
    Recipe(pluginList, phaseList) {
        this.pluginList = pluginList
        this.phaseList = phaseList
    }

    String toString() {
        "Recipe [ pluginList=\"${pluginList}\", phaseList=\"${phaseList}\" ]"
    }
}
