/*
 * Picks properties out of Ant or plugin property sets by prefix: plain (prefix stripped), camel
 * cased (for delegate setters) or indexed (for the project's src, resources and test lists).
 */
package org.pelderel.kundo.common

class PropertyUtils {

    /**
     * Returns the entries whose keys start with prefix, with the prefix stripped.
     */
    static Properties getPrefixedProperties(String prefix, Map properties) {
        Properties result = new Properties()
        properties.each { key, value ->
            if (key.toString().startsWith(prefix)) {
                result.setProperty(key.toString().substring(prefix.length()), value.toString())
            }
        }
        return result
    }

    /**
     * Returns the entries under "prefix.", defaults included, with the prefix stripped and the
     * rest camel cased: "jar.destination.folder" gives destinationFolder.
     */
    static Properties getPrefixedCamelCaseProperties(String prefix, Properties properties) {
        Properties result = new Properties()
        properties.propertyNames().each { String key ->
            if (key.startsWith(prefix + '.')) {
                def parts = key.substring(prefix.length() + 1).split('\\.')
                def name = parts[0] + parts.drop(1).collect { it.capitalize() }.join('')
                result.setProperty(name, properties.getProperty(key))
            }
        }
        return result
    }

    /**
     * Reads "prefix.name.index.field" entries into a map of name to a list of field maps ordered
     * by index, e.g. [src: [[dir: 'src', output: 'build/classes']]], and registers it as the Ant
     * reference "global.prefix.properties".
     */
    static Map getPrefixedIndexedProperties(def ant, String prefix, Properties properties) {
        Map<String, Map<Integer, Map>> indexed = [:]
        properties.propertyNames().each { String key ->
            def matcher = key =~ /^${java.util.regex.Pattern.quote(prefix)}\.([^.]+)\.(\d+)\.(.+)$/
            if (matcher.matches()) {
                def entries = indexed.get(matcher.group(1), new TreeMap())
                entries.get(matcher.group(2).toInteger(), [:]).put(matcher.group(3), properties.getProperty(key))
            }
        }
        Map result = indexed.collectEntries { name, entries -> [name, new ArrayList(entries.values())] }
        ant.project.addReference("global.${prefix}.properties".toString(), result)
        return result
    }

    static Properties getPropertiesFromInputStream(InputStream inputStream) {
        Properties properties = new Properties()
        inputStream.withStream { properties.load(it) }
        return properties
    }
}
