package com.tencent.tbs.ad.plugin.landpage;

/**
 * Holds what the host shell hands the plug-in when it loads it: the shell's class loader and the
 * folder that holds the plug-in's files. Both are null until the host calls init.
 */
public class PluginLoader {
    private static ClassLoader shellClassLoader;
    private static String pluginDir;

    /**
     * Replaces both values on each call. The tests pass null to get the helpers' null results.
     */
    public static void init(ClassLoader shellClassLoader, String pluginDir) {
        PluginLoader.shellClassLoader = shellClassLoader;
        PluginLoader.pluginDir = pluginDir;
    }

    public static ClassLoader getShellClassLoader() {
        return shellClassLoader;
    }

    public static String getPluginDir() {
        return pluginDir;
    }
}
