/* Stand-in for KJFrame's org.kymjs.kjframe.database.annotate.Table: the table name of an entity class, read by KJDB. */
package org.kymjs.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
