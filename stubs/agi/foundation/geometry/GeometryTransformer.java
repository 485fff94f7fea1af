// Stand-in for the absent host library, written from this project's callers; not the real library.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.Motion2;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Observes points and vectors in other frames and axes, and relates two sets of axes.
 */
public final class GeometryTransformer {
    private GeometryTransformer() {
    }

    /**
     * Gets the point's position in the frame, with velocity and acceleration as seen there.
     */
    public static PointEvaluator observePoint(Point point, final ReferenceFrame frame, EvaluatorGroup group) {
        final PointEvaluator source = point.getEvaluator(group);
        final AxesEvaluator rotation = getAxesTransformation(source.getDefinedInIntervals().getData().getAxes(),
                frame.getAxes(), group);
        return new PointEvaluator(group) {
            @Override
            public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                return transform(source.evaluate(date, order), rotation, date, order);
            }

            @Override
            public TimeIntervalCollection1<ReferenceFrame> getDefinedInIntervals() {
                return createConstantDefinedIn(frame);
            }

            // In this stub, each evaluator built in this class hands back itself from clone and
            // ignores the copy context, unlike the library's evaluators, which build a new copy
            // through the context.
            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }

    /**
     * Gets the vector's components in the axes, with derivatives as seen from those axes.
     */
    public static VectorEvaluator observeVector(Vector vector, final Axes axes, EvaluatorGroup group) {
        final VectorEvaluator source = vector.getEvaluator(group);
        final AxesEvaluator rotation = getAxesTransformation(source.getDefinedInIntervals().getData(), axes, group);
        return new VectorEvaluator(group) {
            @Override
            public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                return transform(source.evaluate(date, order), rotation, date, order);
            }

            @Override
            public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                return createConstantDefinedIn(axes);
            }

            @Override
            public Object clone(CopyContext context) {
                return this;
            }
        };
    }

    public static VectorEvaluator observeVector(Vector vector, Axes axes) {
        return observeVector(vector, axes, new EvaluatorGroup());
    }

    /**
     * Gets the rotation from {@code from} to {@code to}, with the angular velocity of {@code to}
     * relative to {@code from}, expressed in {@code from}, and its derivative.
     */
    public static AxesEvaluator getAxesTransformation(final Axes from, Axes to, EvaluatorGroup group) {
        List<Axes> fromAncestry = new ArrayList<Axes>();
        List<AxesEvaluator> fromEvaluators = new ArrayList<AxesEvaluator>();
        List<Axes> toAncestry = new ArrayList<Axes>();
        List<AxesEvaluator> toEvaluators = new ArrayList<AxesEvaluator>();
        walk(from, group, fromAncestry, fromEvaluators);
        walk(to, group, toAncestry, toEvaluators);
        for (int i = 0; i < fromAncestry.size(); i++) {
            for (int j = 0; j < toAncestry.size(); j++) {
                if (DefinitionalObject.areSameDefinition(fromAncestry.get(i), toAncestry.get(j))) {
                    final List<AxesEvaluator> fromChain = fromEvaluators.subList(0, i);
                    final List<AxesEvaluator> toChain = toEvaluators.subList(0, j);
                    return new AxesEvaluator(group) {
                        @Override
                        public Motion2<UnitQuaternion, Cartesian> evaluate(JulianDate date, int order) {
                            return relative(motionFromAncestor(fromChain, date, order),
                                    motionFromAncestor(toChain, date, order));
                        }

                        @Override
                        public TimeIntervalCollection1<Axes> getDefinedInIntervals() {
                            return createConstantDefinedIn(from);
                        }

                        @Override
                        public Object clone(CopyContext context) {
                            return this;
                        }
                    };
                }
            }
        }
        throw new IllegalStateException("The two sets of axes are not related.");
    }

    private static void walk(Axes axes, EvaluatorGroup group, List<Axes> ancestry, List<AxesEvaluator> evaluators) {
        while (axes != null) {
            ancestry.add(axes);
            AxesEvaluator evaluator = axes.getEvaluator(group);
            axes = evaluator.getDefinedInIntervals().getData();
            evaluators.add(evaluator);
        }
    }

    private static Motion1<Cartesian> transform(Motion1<Cartesian> motion, AxesEvaluator rotation, JulianDate date,
            int order) {
        Motion2<UnitQuaternion, Cartesian> relative = rotation.evaluate(date, Math.min(order, motion.getOrder()));
        return new Motion1<Cartesian>(MotionVectors.transform(MotionVectors.toArray(motion, order), relative.getValue(),
                rates(relative)));
    }

    private static Cartesian[] rates(Motion2<UnitQuaternion, Cartesian> motion) {
        Cartesian[] rates = new Cartesian[motion.getOrder()];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = i == 0 ? motion.getFirstDerivative() : motion.getSecondDerivative();
        }
        return rates;
    }

    /**
     * Composes a chain of evaluators (each relative to the next) into the rotation from the last
     * one's defined-in axes, with angular velocity and its derivative in those axes.
     */
    private static Motion2<UnitQuaternion, Cartesian> motionFromAncestor(List<AxesEvaluator> chain, JulianDate date,
            int order) {
        UnitQuaternion rotation = new UnitQuaternion();
        Cartesian[] rates = new Cartesian[Math.min(order, 2)];
        Arrays.fill(rates, new Cartesian());
        for (int k = chain.size() - 1; k >= 0; k--) {
            Motion2<UnitQuaternion, Cartesian> local = chain.get(k).evaluate(date, rates.length);
            Cartesian[] localRates = rates(local);
            UnitQuaternion toAncestor = rotation.conjugate();
            Cartesian[] composed = new Cartesian[Math.min(rates.length, localRates.length)];
            if (composed.length > 0) {
                Cartesian w = localRates[0].rotate(toAncestor);
                composed[0] = Cartesian.add(rates[0], w);
                if (composed.length > 1) {
                    composed[1] = Cartesian.add(Cartesian.add(rates[1], localRates[1].rotate(toAncestor)),
                            rates[0].cross(w));
                }
            }
            rotation = local.getValue().multiply(rotation);
            rates = composed;
        }
        return new Motion2<UnitQuaternion, Cartesian>(rotation, rates);
    }

    private static Motion2<UnitQuaternion, Cartesian> relative(Motion2<UnitQuaternion, Cartesian> from,
            Motion2<UnitQuaternion, Cartesian> to) {
        UnitQuaternion fromRotation = from.getValue();
        Cartesian[] fromRates = rates(from);
        Cartesian[] toRates = rates(to);
        Cartesian[] rates = new Cartesian[Math.min(fromRates.length, toRates.length)];
        if (rates.length > 0) {
            Cartesian w = Cartesian.subtract(toRates[0], fromRates[0]);
            rates[0] = w.rotate(fromRotation);
            if (rates.length > 1) {
                rates[1] = Cartesian.subtract(Cartesian.subtract(toRates[1], fromRates[1]), fromRates[0].cross(w))
                        .rotate(fromRotation);
            }
        }
        return new Motion2<UnitQuaternion, Cartesian>(to.getValue().multiply(fromRotation.conjugate()), rates);
    }
}
