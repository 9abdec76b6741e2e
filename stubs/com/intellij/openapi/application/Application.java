// Stand-in for IntelliJ IDEA's Application: creates one instance of each application component
// named in every META-INF/plugin.xml on the class path, as the IDE does, and answers it by its class.
package com.intellij.openapi.application;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Application {

    private final Map components = new HashMap();

    Application() {
        try {
            Enumeration descriptors = Application.class.getClassLoader().getResources("META-INF/plugin.xml");
            while (descriptors.hasMoreElements()) {
                URL descriptor = (URL) descriptors.nextElement();
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor.toString());
                NodeList groups = document.getElementsByTagName("application-components");
                for (int i = 0; i < groups.getLength(); i++) {
                    NodeList names = ((Element) groups.item(i)).getElementsByTagName("implementation-class");
                    for (int j = 0; j < names.getLength(); j++) {
                        Class type = Class.forName(names.item(j).getTextContent().trim());
                        // This stub keys each component only by its implementation-class and
                        // ignores any interface-class element, whereas IntelliJ IDEA lets a
                        // component be looked up by its interface-class.
                        components.put(type, type.newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the plugins", e);
        }
    }

    public Object getComponent(Class type) {
        return components.get(type);
    }

}
