// Stand-in for the API runtime's MessageFactory: localized messages from the bundle
// com/vmware/vapi/messages.properties.
package com.vmware.vapi;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class MessageFactory {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.vmware.vapi.messages");

    private MessageFactory() {
    }

    /** The bundle's text for {@code id} with {@code {0}}-style arguments filled in. */
    public static String getMessage(String id, Object... args) {
        return MessageFormat.format(BUNDLE.getString(id), args);
    }
}
