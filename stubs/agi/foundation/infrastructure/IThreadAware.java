// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

/**
 * Something that tells whether it may be used from several threads.
 */
public interface IThreadAware {
    boolean getIsThreadSafe();
}
