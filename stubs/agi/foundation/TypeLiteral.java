// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation;

/**
 * Captures a type argument at run time: create an anonymous subclass, for example
 * {@code new TypeLiteral<ILocationPointService>(){}}.
 */
public abstract class TypeLiteral<T> {
    protected TypeLiteral() {
    }
}
