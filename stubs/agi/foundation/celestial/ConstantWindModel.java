// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.MotionVectors;
import agi.foundation.geometry.VectorDependentOnServiceProvider;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * A constant wind over the Earth of the current context; the only constructor gives no wind.
 */
public class ConstantWindModel extends WindModel {
    public ConstantWindModel() {
    }

    private ConstantWindModel(ConstantWindModel existing, CopyContext context) {
        super(existing, context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new ConstantWindModel(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof ConstantWindModel && areSameDefinition(getCentralBody(), ((ConstantWindModel) other).getCentralBody());
    }

    @Override
    public VectorDependentOnServiceProvider getWindVector() {
        final Axes fixedAxes = getCentralBody().getFixedFrame().getAxes();
        return new VectorDependentOnServiceProvider() {
            @Override
            public VectorEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
                return new VectorEvaluator(group) {
                    @Override
                    public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                        return MotionVectors.constant(new Cartesian(), order);
                    }

                    @Override
                    public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                        return createConstantDefinedIn(fixedAxes);
                    }

                    @Override
                    public boolean getIsTimeVarying() {
                        return false;
                    }

                    @Override
                    public Object clone(CopyContext context) {
                        return this;
                    }
                };
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }

            @Override
            protected boolean checkForSameDefinition(DefinitionalObject other) {
                return other == this;
            }
        };
    }
}
