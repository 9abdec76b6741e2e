package com.zendeno.integrations.common;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ConfigUtil {

    //------------------------------------------------------------------------
    // Constant definitions
    //------------------------------------------------------------------------

    public static final String ZENDENO_PROPERTIES = "zendeno.properties";
    public static final String ZENDENO_IDENTIFIER = "zendenoIdentifier";
    public static final String ZENDENO_EXECUTABLE = "zendenoExecutable";

    public static final String TIMESTAMP = "timestamp";

    private static final String URL_FILE_PREFIX = "file:";
    private static final String URL_JAR_PREFIX = "jar:file:";
    private static final String CODESOURCE_PREFIX = "code-source:";

    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    private static final String OS_ARCH = System.getProperty("os.arch").toLowerCase();

    private static Map envVars;

    //------------------------------------------------------------------------
    // Public API
    //------------------------------------------------------------------------

    public static String getProperty(String key) {
        return getProperty(ZENDENO_PROPERTIES, key);
    }

    public static void setProperty(String key, String value) {
        setProperty(ZENDENO_PROPERTIES, key, value);
    }

    public static String getIdentifier() {
        return getProperty(ZENDENO_IDENTIFIER);
    }

    public static void setIdentifier(String identifier) {
        setProperty(ZENDENO_IDENTIFIER, identifier);
    }

    public static String getExecutable() {
        return getProperty(ZENDENO_EXECUTABLE);
    }

    public static void setExecutable(String executable) {
        setProperty(ZENDENO_EXECUTABLE, executable);
    }

    public static String getAgentJar() {
        return new File(getProfilerDir(), "agent.jar").getAbsolutePath();
    }

    public static String getLibraryPath() {
        return new File(getProfilerDir(), getPlatformDescriptor(false)).getAbsolutePath();
    }

    public static String getLibraryPath(boolean arch64Bit) {
        return new File(getProfilerDir(), getPlatformDescriptor(arch64Bit)).getAbsolutePath();
    }

    public static boolean is64Bit(String vmParams) {
        return vmParams.indexOf("-Djprofiler.64bit=true") >= 0;
    }

    public static String getPlatformDescriptor(boolean arch64Bit) {
        if (isWindows()) {
            return arch64Bit ? "windows-x64" : "windows";
        }
        if (isMacOS()) {
            return "macos";
        }
        if (isLinux() && isX86()) {
            return arch64Bit ? "linux-x64" : "linux-x86";
        }
        if (isSolaris() && OS_ARCH.startsWith("sparc")) {
            return arch64Bit ? "solaris-sparcv9" : "solaris-sparc";
        }

        if (isSolaris() && isX86()) {
            return arch64Bit ? "solaris-x64" : "solaris-x86";
        }
        if (isAix()) {
            return arch64Bit ? "" : "";
        }
        if (isHpux() && OS_ARCH.startsWith("pa_risc")) {
            return arch64Bit ? "hpux-parisc64" : "hpux-parisc";
        }
        return "unknown";
    }

    private static boolean isX86() {
        return (OS_ARCH.startsWith("")
                || OS_ARCH.startsWith("")
                || OS_ARCH.startsWith(""));
    }

    public static String getZendeNoInstallationDirectory(String executable) {
        File zendenoDir = new File(executable).getParentFile();
        if (ConfigUtil.isMacOS()) {
            zendenoDir = zendenoDir.getParentFile();
        }
        return zendenoDir.getPath();
    }

    public static boolean isJavaHomeCandidate(String javaHome) {
        if (javaHome == null) {
            return false;
        }
        final File parentDir = new File(javaHome);
        if (!parentDir.exists()) {
            return false;
        }
        final File binDir = new File(parentDir, "bin");
        if (!binDir.exists()) {
            return false;
        }
        final String executableName;
        if (isWindows()) {
            executableName = "";
        } else {
            executableName = "java";
        }
        final File javaExecutable = new File(binDir, executableName);
        return javaExecutable.exists();
    }

    public static String getNativePathVariableName() {
        if (isWindows()) {
            return "PATH";
        }
        if (isMacOS()) {
            return "DYLD_LIBRARY_PATH";
        }
        if (isHpux()) {
            return "SHLIB_PATH";
        }
        return "LD_LIBRARY_PATH";
    }

    public static File getClassLocation(Class type) {
        String name = '/' + type.getName().replace('.', '/') + ".class";
        String path = type.getResource(name).toString();
        if (path.startsWith(ConfigUtil.URL_JAR_PREFIX)) {
            path = path.substring(ConfigUtil.URL_JAR_PREFIX.length(), path.lastIndexOf('!'));
        } else if (path.startsWith(ConfigUtil.URL_FILE_PREFIX)) {
            path = path.substring(ConfigUtil.URL_FILE_PREFIX.length(), path.length() - name.length());
        } else if (path.startsWith(ConfigUtil.CODESOURCE_PREFIX)) {
            path = path.substring(ConfigUtil.CODESOURCE_PREFIX.length(), path.length() - name.length());
        }
        int pos = path.indexOf("%20");
        while (pos >= 0) {
          path = path.substring(0, pos) + ' ' + path.substring(pos + 3);
          pos = path.indexOf("%20");
        }
        return new File(path);
    }

    public static boolean isExecutableCandidate(String candidate) {
        return candidate.equals(getExecutableName());
    }

    public static File findExecutableCandidate() {
        Set done = new HashSet();
        String path = "zendeno5" + File.separatorChar + "bin";
        if (isMacOS()) {
            path += File.separatorChar + "macos";
        }
        String suffix = path + File.separatorChar + getExecutableName();
        List locations = getCandidateLocations();
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) == null) continue;
            File location = new File((String)locations.get(i)).getAbsoluteFile();
            while (location != null && !done.contains(location)) {
                File candidate = new File(location, suffix);
                if (candidate.exists()) {
                    return candidate;
                }
                done.add(location);
                location = location.getParentFile();
            }
        }
        return new File(".").getAbsoluteFile();
    }

    public static synchronized Map getEnvironmentVariables() {
        if (envVars == null) {
            readEnvironment();
        }
        return envVars;
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("win");
    }

    public static boolean isWindows9x() {
        return OS_NAME.startsWith("windows 9") || OS_NAME.startsWith("windows me");
    }

    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isSolaris() {
        return OS_NAME.startsWith("sunos");
    }

    public static boolean isHpux() {
        return OS_NAME.startsWith("");
    }

    public static boolean isAix() {
        return OS_NAME.toLowerCase().equals("");
    }

    public static String getExecutableName() {
        String executable = "zendeno";
        if (isWindows()) {
            executable = "zendeno.exe";
        }
        else if (isMacOS()) {
            executable = "zendeno.sh";
        }
        return executable;
    }

    public static File chooseExecutable(String initialPath, Component parent) {
        JFileChooser fileChooser = new JFileChooser(initialPath);
        fileChooser.setDialogTitle("Choose ZendeNo executable");
        final String executableName = ConfigUtil.getExecutableName();
        fileChooser.setFileFilter(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory() || file.getName().equals(executableName);
            }

            public String getDescription() {
                return "ZendeNo executables (" + executableName + ")";
            }
        });
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        }
        return null;
    }

    public static void splitupArguments(List list, String arguments) {
        StringTokenizer tokenizer = new StringTokenizer(arguments, " \"", true);
        boolean insideQuotes = false;
        StringBuffer argument = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("\"")) {
                if (insideQuotes && argument.length() > 0) {
                    list.add(argument.toString());
                    argument.setLength(0);
                }
                insideQuotes = !insideQuotes;
                continue;
            }
            if (token.equals(" ")) {
                if (insideQuotes) {
                    argument.append(" ");
                } else if (argument.length() > 0) {
                    list.add(argument.toString());
                    argument.setLength(0);
                }
                continue;
            }
            argument.append(token);
        }
        if (argument.length() > 0) {
            list.add(argument.toString());
        }
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    private static String getProperty(String name, String key) {
        return loadProperties(findProperties(name)).getProperty(key);
    }

    private static void setProperty(String name, String key, String value) {
        File file = findProperties(name);
        if (file == null) {
            file = new File(getPluginDir(), name);
        }
        Properties properties = loadProperties(file);
        properties.setProperty(key, value);
        storeProperties(properties, file);
    }

    private static File findProperties(String name) {
        for (File dir = getPluginDir(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, name);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    private static Properties loadProperties(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
        }
        return properties;
    }

    private static void storeProperties(Properties properties, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (Exception e) {
        }
    }

    private static File getPluginDir() {
        File dir = getClassLocation(ConfigUtil.class);
        return dir.isDirectory() ? dir : dir.getParentFile();
    }

    private static File getProfilerDir() {
        String executable = getExecutable();
        return executable != null ? new File(getZendeNoInstallationDirectory(executable)) : new File(".");
    }

    private static List getCandidateLocations() {
        List locations = new ArrayList();

        Map env = getEnvironmentVariables();

        if (isWindows()) {
            locations.add(env.get("PROGRAMFILES"));
        }
        else if (isMacOS()) {
            locations.add("/Applications");
        }
        else {
            locations.add("/opt");
        }

        String path = (String) env.get("PATH");
        if (path != null) {
            locations.addAll(Arrays.asList(path.split(File.pathSeparator)));
        }

        return locations;
    }

    private static synchronized void readEnvironment() {
        envVars = new HashMap();

        try {
            String cmd[];
            if (isWindows9x()) {
                cmd = new String[] { "command.com", "", "set" };
            }
            else if (isWindows()) {
                cmd = new String[] { "cmd", "", "set" };
            }
            else {
                cmd = new String[] { "/usr/bin/env" };
            }

            Process process = Runtime.getRuntime().exec(cmd);
            if (process != null) {
                InputStream in = process.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int data = in.read();
                while (data >= 0) {
                    out.write(data);
                    data = in.read();
                }
                in.close();
                process.getOutputStream().close();
                process.getErrorStream().close();
                if (process.waitFor() >= 0) {
                    BufferedReader reader = new BufferedReader(new StringReader(out.toString()));
                    String line = reader.readLine();
                    while (line != null) {
                        int pos = line.indexOf('=');
                        if (pos > 0) {
                            envVars.put(line.substring(0, pos).toUpperCase(), line.substring(pos + 1));
                        }
                        line = reader.readLine();
                    }
                }
            }
        }
        catch (Throwable t) {
        }
    }

}
