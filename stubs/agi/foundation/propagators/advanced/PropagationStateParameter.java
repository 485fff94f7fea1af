// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.propagators.advanced;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ParameterEvaluator;
import agi.foundation.time.JulianDate;

/**
 * Stands for a propagator's current state during integration: its evaluator returns the
 * information the propagator last set.
 */
public class PropagationStateParameter extends DefinitionalObject {
    private static final PropagationStateParameter s_defaultInstance = new PropagationStateParameter();

    private PropagationEvaluationInformation m_information;

    public PropagationStateParameter() {
    }

    public static PropagationStateParameter getDefaultInstance() {
        return s_defaultInstance;
    }

    @Override
    public Object clone(CopyContext context) {
        return this;
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other == this;
    }

    /**
     * Sets the state and derivatives that the propagator is at.
     */
    public void setInformation(PropagationEvaluationInformation information) {
        m_information = information;
    }

    public ParameterEvaluator<PropagationEvaluationInformation> getEvaluator(EvaluatorGroup group) {
        return new ParameterEvaluator<PropagationEvaluationInformation>(group) {
            @Override
            public PropagationEvaluationInformation evaluate(JulianDate date) {
                return m_information;
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }
}
