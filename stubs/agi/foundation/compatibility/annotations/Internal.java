// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.compatibility.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a member that is public only for the library's own use.
 */
@Target({ ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD })
public @interface Internal {
}
