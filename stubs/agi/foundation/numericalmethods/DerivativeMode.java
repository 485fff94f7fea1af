// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.numericalmethods;

/**
 * How a propagator asks an element for its derivatives.
 */
public enum DerivativeMode {
    FULL_EVALUATION, PRINCIPAL_EVALUATION, PERTURBATION_EVALUATION
}
