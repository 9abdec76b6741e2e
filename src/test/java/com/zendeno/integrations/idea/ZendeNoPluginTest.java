/*
 * Checks that starting the stubbed application builds a ZendeNoPlugin and a ZendeNoCache from
 * plugin.xml. It also checks that ZendeNoCache.getInstance returns the cache object the
 * application holds. Both tests share the one application that ApplicationManager creates on its
 * first call, so the components are built only once per run.
 */
package com.zendeno.integrations.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

public class ZendeNoPluginTest {

    @Test
    public void loadingThePluginCreatesBothComponents() {
        Application application = ApplicationManager.getApplication();
        Object plugin = application.getComponent(ZendeNoPlugin.class);
        Object cache = application.getComponent(ZendeNoCache.class);
        assertTrue(plugin instanceof ZendeNoPlugin);
        assertTrue(cache instanceof ZendeNoCache);
        // the names are hidden strings, kept empty here
        assertEquals("", ((ZendeNoPlugin) plugin).getComponentName());
        assertEquals("", ((ZendeNoCache) cache).getComponentName());
    }

    @Test
    public void getInstanceAnswersTheCreatedCache() {
        ZendeNoCache cache = ZendeNoCache.getInstance();
        assertNotNull(cache);
        assertSame(ApplicationManager.getApplication().getComponent(ZendeNoCache.class), cache);
        // Repeated calls give the same object rather than a new cache.
        assertSame(cache, ZendeNoCache.getInstance());
    }

}
