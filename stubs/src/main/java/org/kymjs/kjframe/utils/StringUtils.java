/* Stand-in for KJFrame's org.kymjs.kjframe.utils.StringUtils: only a base class here (the app's StringTools extends it). */
package org.kymjs.kjframe.utils;

public class StringUtils {
}
