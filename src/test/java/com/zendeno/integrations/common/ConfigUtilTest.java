/*
 * Exercises ConfigUtil's settings storage, executable lookup, installation paths, platform checks,
 * file chooser, argument splitting, environment reading and class-location lookup with JUnit. Each
 * test starts and ends with no properties file beside the class location or one folder above it.
 * The platform test expects a Linux machine, and the environment test expects a variable
 * ZENDENO_TEST with the value lower.
 */
package com.zendeno.integrations.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The settings file sits beside the folder or jar that ConfigUtil was loaded from, and the
     * second candidate sits one folder above it.
     */
    private final File pluginDir = ConfigUtil.getClassLocation(ConfigUtil.class);
    private final File settings = new File(pluginDir, ConfigUtil.ZENDENO_PROPERTIES);
    private final File settingsAbove = new File(pluginDir.getParentFile(), ConfigUtil.ZENDENO_PROPERTIES);

    private JFileChooser shownChooser;

    /**
     * Runs both before and after each test because ConfigUtil writes to the real class location,
     * not the temporary folder, so a file left by one test would change the next.
     */
    @Before
    @After
    public void removeSettings() {
        settings.delete();
        settingsAbove.delete();
    }

    @Test
    public void settingsAreReadBack() {
        // Holds only because removeSettings has just deleted both files.
        assertNull(ConfigUtil.getExecutable());
        ConfigUtil.setProperty("key", "value");
        ConfigUtil.setIdentifier("id");
        ConfigUtil.setExecutable("/opt/zendeno5/bin/zendeno");
        assertEquals("value", ConfigUtil.getProperty("key"));
        assertEquals("id", ConfigUtil.getIdentifier());
        assertEquals("/opt/zendeno5/bin/zendeno", ConfigUtil.getExecutable());
        assertNull(ConfigUtil.getProperty("missing"));
        // With no file above, the first write creates the file beside the class location.
        assertTrue(settings.exists());
    }

    @Test
    public void settingsAboveThePluginFolderAreUsed() throws Exception {
        // Because the upper file exists before the first write, the setting is stored there and no
        // lower file is made.
        Files.write(settingsAbove.toPath(), "zendenoIdentifier=above\n".getBytes());
        ConfigUtil.setExecutable("/opt/zendeno5/bin/zendeno");
        assertEquals("above", ConfigUtil.getIdentifier());
        assertEquals("/opt/zendeno5/bin/zendeno", ConfigUtil.getExecutable());
        assertFalse(settings.exists());
    }

    @Test
    public void findExecutableCandidateLooksAbovePathEntries() throws Exception {
        // Builds the expected hit from the first PATH entry's parent folder, and deletes it first
        // so the fallback can be checked.
        File pathEntry = new File(System.getenv("PATH").split(File.pathSeparator)[0]);
        File executable = new File(pathEntry.getParentFile(), "zendeno5/bin/zendeno");
        executable.delete();
        // With no installation found, the candidate falls back to the current directory.
        assertEquals(new File(".").getAbsoluteFile(), ConfigUtil.findExecutableCandidate());
        executable.getParentFile().mkdirs();
        executable.createNewFile();
        assertEquals(executable, ConfigUtil.findExecutableCandidate());
        assertTrue(ConfigUtil.isExecutableCandidate(executable.getName()));
        // On Linux only the plain name is accepted, so the Windows name is refused.
        assertFalse(ConfigUtil.isExecutableCandidate("zendeno.exe"));
    }

    @Test
    public void installationPathsFollowTheStoredExecutable() {
        // With no stored executable, the jar is resolved against the current directory.
        assertEquals(new File(".", "agent.jar").getAbsolutePath(), ConfigUtil.getAgentJar());
        File bin = new File(temp.getRoot(), "zendeno5/bin");
        File executable = new File(bin, "zendeno");
        ConfigUtil.setExecutable(executable.getPath());
        // The installation directory is the stored executable's parent folder.
        assertEquals(bin.getPath(), ConfigUtil.getZendeNoInstallationDirectory(executable.getPath()));
        assertEquals(new File(bin, "agent.jar").getPath(), ConfigUtil.getAgentJar());
        // Without an argument the 32-bit folder is returned, and passing true gives the 64-bit
        // one.
        assertEquals(new File(bin, "linux-x86").getPath(), ConfigUtil.getLibraryPath());
        assertEquals(new File(bin, "linux-x64").getPath(), ConfigUtil.getLibraryPath(true));
    }

    @Test
    public void platformChecksOnLinux() {
        assertTrue(ConfigUtil.isLinux());
        assertFalse(ConfigUtil.isWindows() || ConfigUtil.isWindows9x() || ConfigUtil.isMacOS() || ConfigUtil.isSolaris());
        // the HP-UX and AIX checks compare with hidden strings, kept empty here
        assertTrue(ConfigUtil.isHpux());
        assertFalse(ConfigUtil.isAix());
        assertEquals("SHLIB_PATH", ConfigUtil.getNativePathVariableName());
        assertFalse(ConfigUtil.is64Bit("-Xmx512m"));
    }

    @Test
    public void isJavaHomeCandidateNeedsBinJava() throws Exception {
        assertTrue(ConfigUtil.isJavaHomeCandidate(System.getProperty("java.home")));
        assertFalse(ConfigUtil.isJavaHomeCandidate(null));
        File home = temp.newFolder();
        assertFalse(ConfigUtil.isJavaHomeCandidate(new File(home, "missing").getPath()));
        // A folder counts only when it holds bin/java, so an empty folder and an empty bin are
        // both refused.
        assertFalse(ConfigUtil.isJavaHomeCandidate(home.getPath()));
        new File(home, "bin").mkdir();
        assertFalse(ConfigUtil.isJavaHomeCandidate(home.getPath()));
    }

    /**
     * The timeout ends the run if answerChooser never finds the dialog, since the modal chooser
     * would otherwise block forever.
     */
    @Test(timeout = 60000)
    public void chooseExecutableAnswersTheApprovedFileOrNull() throws Exception {
        File folder = temp.newFolder();
        File executable = new File(folder, "zendeno");
        File other = new File(folder, "other");
        executable.createNewFile();
        other.createNewFile();
        // The timer is armed before the call because chooseExecutable blocks the test thread until
        // the dialog closes.
        answerChooser(executable);
        assertEquals(executable, ConfigUtil.chooseExecutable(folder.getPath(), null));
        // The filter lets folders through for browsing and accepts the executable's name but not
        // other files.
        assertTrue(shownChooser.accept(folder));
        assertTrue(shownChooser.accept(executable));
        assertFalse(shownChooser.accept(other));
        answerChooser(null);
        assertNull(ConfigUtil.chooseExecutable(folder.getPath(), null));
    }

    // Waits for the chooser to show, then approves the file, or cancels when it is null
    private void answerChooser(final File file) {
        // A Swing timer runs on the event dispatch thread, which keeps pumping events while the
        // modal dialog blocks the test thread, and it polls every 50 ms.
        final Timer timer = new Timer(50, null);
        timer.addActionListener(event -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    timer.stop();
                    // Expects the chooser to be the first component of the dialog's content pane.
                    shownChooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                    if (file == null) {
                        shownChooser.cancelSelection();
                    } else {
                        shownChooser.setSelectedFile(file);
                        shownChooser.approveSelection();
                    }
                }
            }
        });
        timer.start();
    }

    @Test
    public void splitupArgumentsKeepsQuotedParts() {
        List arguments = new ArrayList();
        // Runs of spaces separate arguments, quotes join "b c" and are dropped, and the empty pair
        // "" adds nothing; the results are appended to the given list.
        ConfigUtil.splitupArguments(arguments, "-a  \"b c\" \"\" d");
        assertEquals(Arrays.asList("-a", "b c", "d"), arguments);
    }

    @Test
    public void environmentIsReadOnceWithUpperCaseNames() {
        Map env = ConfigUtil.getEnvironmentVariables();
        assertEquals(System.getenv("PATH"), env.get("PATH"));
        // Passes only when the run's environment supplies ZENDENO_TEST with the value lower.
        assertEquals("lower", env.get("ZENDENO_TEST"));
        // The second call returns the same map object, so the environment is read once and kept.
        assertSame(env, ConfigUtil.getEnvironmentVariables());
    }

    @Test
    public void getClassLocationFindsFolderOrJar() throws Exception {
        String name = "com/zendeno/integrations/common/ConfigUtil.class";
        assertTrue(new File(pluginDir, name).isFile());
        // The space in the folder name checks that the jar's URL-encoded path is turned back into
        // the right file.
        File jar = new File(temp.newFolder("with space"), "plugin.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry(name));
        out.write(Files.readAllBytes(new File(pluginDir, name).toPath()));
        out.close();
        // The null parent keeps the loader from delegating to the test class path, so the class
        // really comes from the jar.
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
        assertEquals(jar, ConfigUtil.getClassLocation(loader.loadClass(ConfigUtil.class.getName())));
    }

}
