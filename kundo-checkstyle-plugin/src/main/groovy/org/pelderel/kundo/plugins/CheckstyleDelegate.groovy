package org.pelderel.kundo.plugins

import org.pelderel.kundo.plugins.context.BuildContext

/**
 * This Checkstyle delegate is responsible for running checkstyle on the source code in the src directories of given projects.
 */
class CheckstyleDelegate extends AbstractPluginTargetDelegate {
	
	String enabled
	String printHtmlReport
	String xmlreportdir
	String htmlreportdir
	String xmlreportname
	String htmlreportname
	String config
	String stylesheet
	String allowTestdir
    String failonviolation
    String optionalDirs

	CheckstyleDelegate(AntBuilder ant, BuildContext buildContext) {
		super(ant, buildContext)
	}

    // The container injects each setting by the setter's parameter name, which Groovy's own
    // property setters do not carry.
    void setEnabled(String enabled) { this.enabled = enabled }
    void setPrintHtmlReport(String printHtmlReport) { this.printHtmlReport = printHtmlReport }
    void setXmlreportdir(String xmlreportdir) { this.xmlreportdir = xmlreportdir }
    void setHtmlreportdir(String htmlreportdir) { this.htmlreportdir = htmlreportdir }
    void setXmlreportname(String xmlreportname) { this.xmlreportname = xmlreportname }
    void setHtmlreportname(String htmlreportname) { this.htmlreportname = htmlreportname }
    void setConfig(String config) { this.config = config }
    void setStylesheet(String stylesheet) { this.stylesheet = stylesheet }
    void setAllowTestdir(String allowTestdir) { this.allowTestdir = allowTestdir }
    void setFailonviolation(String failonviolation) { this.failonviolation = failonviolation }
    void setOptionalDirs(String optionalDirs) { this.optionalDirs = optionalDirs }

    /**
     * Runs checkstyle over the src (and optionally test) dirs and any optional dirs,
     * then renders an html report from the xml report if the stylesheet exists.
     */
	private void checkstyle() {
		Map properties = buildContext.get("project.properties")
		List srcProjectProperties = properties.get("src")
		List testProjectProperties = properties.get("test")
		ant.taskdef(resource:'checkstyletask.properties', classpathref:'kundo-checkstyle-plugin.dependency.path')
		[config, stylesheet].each { writeShippedFile(it) }
		ant.mkdir(dir: xmlreportdir)

		ant.checkstyle(config:config, failOnViolation:failonviolation) {
			srcProjectProperties.each { srcProjectProperty ->
				ant.fileset(dir: srcProjectProperty.dir, includes: srcProjectProperty.include)
			}
			if (allowTestdir.equalsIgnoreCase("true")) {
				testProjectProperties.each { testProjectProperty ->
					ant.fileset(dir: testProjectProperty.dir, includes: testProjectProperty.include)
				}
			}
			// The optional directories join this run, so the one XML report holds all findings.
			if (optionalDirs != null && optionalDirs != "") {
				optionalDirs.split(',').each { dir ->
					ant.fileset(dir: dir, includes: "**/*.*")
				}
			}
			// Paths are joined by plain concatenation, so xmlreportdir needs a trailing separator,
			// e.g. "build/" + "cs.xml" gives "build/cs.xml".
			ant.formatter(type:'xml', toFile: xmlreportdir + xmlreportname)
		}
		// Any value except exactly "false", including "False", turns on the HTML step, unlike the
		// case-insensitive enabled check.
		if ( printHtmlReport != "false" ) {
			// The stylesheet is resolved against the Ant basedir only for this existence check;
			// xslt gets the unresolved path.
			if (new File("${ant.project.getProperty("basedir")}${File.separator}${stylesheet}").exists()){
				ant.mkdir(dir: htmlreportdir)
				ant.xslt(in: xmlreportdir + xmlreportname, out: htmlreportdir + htmlreportname, style: stylesheet)
			} else {
				log.info("Specified xsl file: ${stylesheet} does not exist")
			}
		}
	}

    /**
     * Writes the config or stylesheet of that name which ships with the plugin to the given path,
     * when nothing is there yet.
     */
	private void writeShippedFile(String path) {
		File file = ant.project.resolveFile(path)
		URL shipped = CheckstyleDelegate.getResource("/checkstyle/${file.name}")
		if (!file.exists() && shipped != null) {
			file.parentFile.mkdirs()
			file.bytes = shipped.bytes
		}
	}

    /**
     * Validates the plugin configuration.
     */
	void doCheck() {
        assert enabled != null
		assert printHtmlReport != null
		assert xmlreportdir != null
		assert htmlreportdir != null
		assert config != null
        assert allowTestdir != null
		
		assert (buildContext.get("project.properties") != null)
		
		// The flags accept only "true" or "false", in any letter case.
		assert (enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("false"))
        assert (allowTestdir.equalsIgnoreCase("true") || allowTestdir.equalsIgnoreCase("false"))

	}

	void doExecute() {
		if(log.isDebugEnabled()) {
			log.debug("Begin Checkstyle plugin")
		}
		if (enabled.equalsIgnoreCase("true")) {
			checkstyle()
		}
	}

}
