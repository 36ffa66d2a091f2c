/*
 * Adds a null-to-empty toString conversion to the inherited string utilities.
 */
package com.brimefen.portal.lty.util;

import org.kymjs.kjframe.utils.StringUtils;

public class StringTools extends StringUtils {

    public static String asString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
