/*
 * Supplies a wind model whose evaluator returns one fixed east-north-up vector at every date, with
 * all derivatives zero. getWindVector builds a new vector definition on each call, and that
 * definition makes its east-north-up axes from the central body and the location point supplied by
 * the service provider. The model, the vector and the evaluator each return themselves on clone.
 * Two winds count as the same definition when their components are equal.
 */
package agi.foundation.aircraftpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.WindModel;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.VectorDependentOnServiceProvider;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.Arrays;

/**
 * A wind that blows with the same east, north and up components (m/s) wherever the aircraft is, as
 * a caller would hand one in.
 */
final class SteadyWind extends WindModel {
    private final Cartesian m_eastNorthUp;

    SteadyWind(double east, double north, double up) {
        m_eastNorthUp = new Cartesian(east, north, up);
    }

    @Override
    public Object clone(CopyContext context) {
        return this;
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        // Compares components, so separately built winds with equal east, north and up values are
        // the same definition.
        return other instanceof SteadyWind && m_eastNorthUp.equalsType(((SteadyWind) other).m_eastNorthUp);
    }

    @Override
    public VectorDependentOnServiceProvider getWindVector() {
        return new VectorDependentOnServiceProvider() {
            @Override
            public VectorEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
                // Builds the axes at whatever location point the service provider supplies, so the
                // wind is always expressed in local axes at that point.
                final Axes eastNorthUp = new AxesEastNorthUp(getCentralBody(), ServiceHelper.getService(
                        new TypeLiteral<ILocationPointService>() {
                        }, serviceProvider).getLocationPoint());
                return new VectorEvaluator(group) {
                    @Override
                    public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                        // Allocates order + 1 entries; order 1 yields [wind, zero], because every
                        // derivative slot shares one zero Cartesian.
                        Cartesian[] motion = new Cartesian[order + 1];
                        Arrays.fill(motion, new Cartesian());
                        motion[0] = m_eastNorthUp;
                        return new Motion1<Cartesian>(motion);
                    }

                    @Override
                    public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                        // Declares every value to be expressed in those east-north-up axes over
                        // all time.
                        return createConstantDefinedIn(eastNorthUp);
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
