// Stand-in for the host's type: looks a numbered message up in a message bundle on the
// classpath (e.g. TRANSFER_MESSAGE.properties) and fills in its arguments.
package com.galtezo.ffs.bpw.util.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class BPWLocaleUtil {
    public static String getMessage(int code, String[] args, String bundleName) {
        String pattern = ResourceBundle.getBundle(bundleName).getString(String.valueOf(code));
        return MessageFormat.format(pattern, (Object[]) args);
    }
}
