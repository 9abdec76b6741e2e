package com.zendeno.integrations.idea;

import com.intellij.openapi.components.ApplicationComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ZendeNoPlugin implements ApplicationComponent {

    private static final String COMPONENT_NAME = decode("");

    @NonNls
    @NotNull
    public String getComponentName() {
        return COMPONENT_NAME;
    }

    // Reverses the XOR scrambling applied to string constants in this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
