// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.MotionVectors;
import agi.foundation.geometry.VectorDependentOnServiceProvider;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.VectorVelocity;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

/**
 * The motion of the air over a central body. A subclass gives the wind vector.
 */
public abstract class WindModel extends DefinitionalObject {
    private final CentralBody m_centralBody;

    /**
     * Initializes a wind model over the Earth of the current context.
     */
    protected WindModel() {
        m_centralBody = CentralBodiesFacet.getFromContext().getEarth();
    }

    protected WindModel(WindModel existing, CopyContext context) {
        super(existing, context);
        m_centralBody = context.updateReference(existing.m_centralBody);
    }

    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    /**
     * Gets the velocity of the air relative to the central body's fixed frame at the provider's
     * location point.
     */
    public abstract VectorDependentOnServiceProvider getWindVector();

    /**
     * Gets the velocity of the provider's location point relative to the air: its velocity in the
     * fixed frame less the wind, in the fixed axes.
     */
    public VectorDependentOnServiceProvider getRelativeVelocityVector() {
        return new RelativeVelocity(this);
    }

    private static final class RelativeVelocity extends VectorDependentOnServiceProvider {
        private final WindModel m_windModel;

        RelativeVelocity(WindModel windModel) {
            m_windModel = windModel;
        }

        @Override
        public Object clone(CopyContext context) {
            return new RelativeVelocity(context.updateReference(m_windModel));
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other instanceof RelativeVelocity && areSameDefinition(m_windModel, ((RelativeVelocity) other).m_windModel);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {
            return getDefinitionHashCode(m_windModel);
        }

        @Override
        public VectorEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
            CentralBody centralBody = m_windModel.getCentralBody();
            final Axes fixedAxes = centralBody.getFixedFrame().getAxes();
            final VectorEvaluator velocity = new VectorVelocity(ServiceHelper.getService(
                    new TypeLiteral<ILocationPointService>() {
                    }, serviceProvider).getLocationPoint(), centralBody.getFixedFrame()).getEvaluator(group);
            final VectorEvaluator wind = GeometryTransformer.observeVector(
                    m_windModel.getWindVector().applyServiceProvider(serviceProvider), fixedAxes, group);
            return new VectorEvaluator(group) {
                @Override
                public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                    Cartesian[] v = MotionVectors.toArray(velocity.evaluate(date, order), order);
                    Cartesian[] w = MotionVectors.toArray(wind.evaluate(date, order), order);
                    Cartesian[] relative = new Cartesian[Math.min(v.length, w.length)];
                    for (int i = 0; i < relative.length; i++) {
                        relative[i] = Cartesian.subtract(v[i], w[i]);
                    }
                    return new Motion1<Cartesian>(relative);
                }

                @Override
                public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                    return createConstantDefinedIn(fixedAxes);
                }

                @Override
                public Object clone(CopyContext context) {
                    return this;
                }
            };
        }
    }
}
