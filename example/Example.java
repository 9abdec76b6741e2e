import java.io.File;

import com.intellij.openapi.application.ApplicationManager;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.ZendeNoCache;

// Does the IDE's part: starts the application, which creates the components named in META-INF/plugin.xml,
// then stores and reads back the ZendeNo executable as an IDE integration does.
public class Example {

    public static void main(String[] args) {
        ApplicationManager.getApplication();
        System.out.println(ZendeNoCache.getInstance());

        File executable = args.length > 0 ? new File(args[0]) : ConfigUtil.findExecutableCandidate();
        if (!ConfigUtil.isExecutableCandidate(executable.getName())) {
            System.out.println(executable.getName() + " is not a ZendeNo executable (" + ConfigUtil.getExecutableName() + ")");
        }
        ConfigUtil.setExecutable(executable.getAbsolutePath());
        System.out.println(ConfigUtil.getExecutable());
        System.out.println(ConfigUtil.getAgentJar());
        System.out.println(ConfigUtil.getLibraryPath(true));
    }

}
