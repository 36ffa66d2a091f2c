/* Stand-in for KJFrame's org.kymjs.kjframe.database.annotate.Id: marks the primary-key field of an entity, read by KJDB. */
package org.kymjs.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
