// Stand-in for IntelliJ IDEA's ApplicationComponent: the contract of the components that the IDE creates once per application.
package com.intellij.openapi.components;

public interface ApplicationComponent {

    String getComponentName();

}
