// Stand-in for IntelliJ IDEA's ApplicationManager: creates the one application when it is first asked for.
package com.intellij.openapi.application;

public class ApplicationManager {

    private static Application application;

    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }

}
