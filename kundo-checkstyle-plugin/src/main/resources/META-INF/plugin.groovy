// The plugin's targets: each names the delegate class that the kernel's 'kundo' task runs
project {
    targets {
        checkstyle {
            kundo {
                bean = "org.pelderel.kundo.plugins.CheckstyleDelegate"
            }
        }
    }
}
