package com.zendeno.integrations.idea;

import com.intellij.openapi.components.ApplicationComponent;

public abstract class v implements ApplicationComponent {
}
