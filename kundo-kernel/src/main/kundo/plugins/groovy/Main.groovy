/*
 * Runs one plugin target: the Kernel's 'kundo' task passes the plugin archive path, the plugin id
 * and the delegate class name.
 */
import org.pelderel.kundo.plugins.PluginTargetDelegateFactory

PluginTargetDelegateFactory.getInstance(ant).newPluginTargetDelegate(args[0], args[1], args[2]).execute()
