// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.infrastructure;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * What a parameterized evaluator tolerates.
 */
public enum ParameterAction {
    ALLOW_SURPLUS_PARAMETERS, ALLOW_MISSING_PARAMETERS;

    public static EnumSet<ParameterAction> of(ParameterAction... values) {
        EnumSet<ParameterAction> result = EnumSet.noneOf(ParameterAction.class);
        result.addAll(Arrays.asList(values));
        return result;
    }
}
