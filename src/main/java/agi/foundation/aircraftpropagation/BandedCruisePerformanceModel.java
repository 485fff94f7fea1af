package agi.foundation.aircraftpropagation;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.IEquatable;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CollectionAlgorithms;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Comparator;

import javax.annotation.Nonnull;

/** Computes commanded cruise performance (CP) values using a banded approach.
 * Bands correlate altitude with commanded airspeed and fuel flow rate values,
 * which are interpolated between neighboring bands.
 */
public class BandedCruisePerformanceModel extends CruisePerformanceModel {
    // Constructor

    public BandedCruisePerformanceModel() {
        // The default height reference is Earth's mean sea level taken from the current
        // CentralBodiesFacet context.
        this(CentralBodiesFacet.getFromContext().getEarth().getMeanSeaLevel());
    }

    public BandedCruisePerformanceModel(TerrainProvider heightReferenceSurface) {
        m_heightReferenceSurface = heightReferenceSurface;
    }

    public BandedCruisePerformanceModel(@Nonnull BandedCruisePerformanceModel copyFrom,
            @Nonnull CopyContext cloneContext) {
        super(copyFrom, cloneContext);

        // The band list is copied, so adding bands to the copy leaves the source unchanged.
        m_bands = new ArrayList<Band>(copyFrom.m_bands);
        m_heightReferenceSurface = cloneContext
                .updateReference(copyFrom.m_heightReferenceSurface);
    }

    public Object clone(CopyContext cloneContext) {
        return new BandedCruisePerformanceModel(this, cloneContext);
    }

    // Methods

    /**
     * Returns whether this definitional object has the same definition as another definitional
     * object. This should be true if the objects are exactly the same object, or if they're the
     * same type and contain the same definition, irrespective of modifiable states (such as frozen
     * or parent object).
     * 
     * @param other The other object to compare definitions with.
     * @return true if the objects contain the same definition; otherwise, false.
     */
    @Override
    protected boolean checkForSameDefinition(CruisePerformanceModel other) {
        BandedCruisePerformanceModel otherBandCPModel = (other instanceof BandedCruisePerformanceModel)
                ? (BandedCruisePerformanceModel) other : null;

        // Two models match only when both the height surfaces and the ordered band lists have the
        // same definition. The typed overload then lets a subclass add its own state.
        return otherBandCPModel != null
                && DefinitionalObject.areSameDefinition(m_heightReferenceSurface,
                        otherBandCPModel.m_heightReferenceSurface)
                && DefinitionalObject.collectionItemsAreSameDefinition(m_bands, otherBandCPModel.m_bands)
                && this.checkForSameDefinition(otherBandCPModel);
    }

    /**
     * This provides the subclass the ability to include its own state in SameDefinition comparison.
     * 
     * @param other The other object to compare definitions with.
     * @return true if two objects contain the same definition; otherwise, false.
     */
    protected boolean checkForSameDefinition(BandedCruisePerformanceModel other) {
        // Returns true only for the exact base class. A subclass must override this, or two
        // instances of it never compare as the same definition.
        return other != null && other.getClass() == BandedCruisePerformanceModel.class && getClass() == BandedCruisePerformanceModel.class;
    }

    /**
     * Returns a hash code of the object's definition.
     * 
     * @return Hash code of the object's definition.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Combines the bands and the height surface, the same state checkForSameDefinition
        // compares, so equal definitions hash equally.
        return HashCode.combine(-968762371, super.computeCurrentDefinitionHashCode(),
        		DefinitionalObject.getCollectionHashCode(m_bands),
        		DefinitionalObject.getDefinitionHashCode(m_heightReferenceSurface));
    }

    // Properties

	/**
     * The surface to use for the height reference of the altitude.
     */
    private TerrainProvider m_heightReferenceSurface;
    public final TerrainProvider getHeightReferenceSurface() {
        return m_heightReferenceSurface;
    }
    public final void setHeightReferenceSurface(TerrainProvider value) {
        // A null value is accepted here, but getEvaluator rejects it.
        throwIfFrozen();
        m_heightReferenceSurface = value;
    }

	// Override Methods

    /**
     * Creates (or reuses) and returns an evaluator object within the group that computes
     * the commanded cruise values.
     * 
     * @param group The evaluator group to use in creating or reusing an evaluator.
     * @param serviceProvider A service provider used for locating services needed by the object
     *        creating the evaluator.
     * @return An evaluator of {@link CruiseCommandedValues}.
     * @throws PropertyInvalidException If heightReferenceSurface is null.
     */
    @Override
	public Evaluator<CruiseCommandedValues> getEvaluator(
            EvaluatorGroup group, final IServiceProvider serviceProvider) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (serviceProvider == null) {
            throw new ArgumentNullException("serviceProvider");
        }

        PropertyInvalidException.validateNonNull(this.getHeightReferenceSurface(), "HeightReferenceSurface");
        // A model with no band is rejected here and not at evaluation time. One band is used at
        // every height, as the evaluator clamps to it.
        if (m_bands.isEmpty()) {
            throw new IllegalStateException(Localization.getEmptyBandedCruisePerformanceModel());
        }

        // The group calls createEvaluator only when it decides to build a new evaluator for this
        // callback, instead of reusing one.
        return group.createEvaluator(
                new EvaluatorGroup.Callback1<Evaluator<CruiseCommandedValues>, IServiceProvider>(this, "createEvaluator", // non-NLS
                new Class[] { EvaluatorGroup.class, IServiceProvider.class }) {
            @Override
            public Evaluator<CruiseCommandedValues> invoke(EvaluatorGroup evaluatorsInGroup,
            		IServiceProvider serviceProvider) {
                return createEvaluator(evaluatorsInGroup, serviceProvider);
            }
        }, serviceProvider);
    }

    @Nonnull
    private Evaluator<CruiseCommandedValues> createEvaluator(@Nonnull EvaluatorGroup evaluatorGroup,
    		@Nonnull IServiceProvider serviceProvider) {
    	
        ILocationPointService service = ServiceHelper.getService(
                new TypeLiteral<ILocationPointService>() {}, serviceProvider);
        
        PointEvaluator pointEvaluator = GeometryTransformer.observePoint(
                service.getLocationPoint(), this.getHeightReferenceSurface().getShapeFixedFrame(), evaluatorGroup);

        return new BandedCruiseCommandEvaluator(evaluatorGroup, this.getHeightReferenceSurface(),
                m_bands, pointEvaluator);
    }

    // Bands

	/**
     * The list of bands assigned internally.
     */
    @Nonnull
    private ArrayList<Band> m_bands = new ArrayList<Band>();

    /**
     * Adds a band for this item in altitude order, replacing any band at the same altitude.
     *
     * @param altitude Assigned altitude for the band.
     * @param commandedValues Assigned {@link CruiseCommandedValues} value for the band.
     */
    public final void addBand(double altitude, @Nonnull CruiseCommandedValues commandedValues) {
        throwIfFrozen();
        Band band = new Band(altitude, commandedValues);
        // The comparer looks only at altitude, so a band at an existing altitude is found and
        // replaced. This keeps the list sorted with unique altitudes, which evaluate's binary
        // search relies on.
        int index = CollectionAlgorithms.binarySearch(m_bands, band, BandComparer.getInstance());

        if (index >= 0) {
            m_bands.set(index, band);
        } else {
            //The bitwise complement operator (~) is applied to a negative number (- assumed) 
            //to obtain a return value of the index where the item should be inserted.
            int insertIndex = ~index;
            m_bands.add(insertIndex, band);
        }
    }

    // Evaluator

	private static final class BandedCruiseCommandEvaluator
			extends Evaluator<CruiseCommandedValues> {
		public BandedCruiseCommandEvaluator(@Nonnull EvaluatorGroup group,
				@Nonnull TerrainProvider heightReferenceSurface, @Nonnull ArrayList<Band> bands,
				@Nonnull PointEvaluator pointEvaluator) {
			super(group);
			
			if (heightReferenceSurface == null) {
            	throw new ArgumentNullException("heightReferenceSurface");
			}
        	if (bands == null) {
            	throw new ArgumentNullException("bands");
        	}
        	if (pointEvaluator == null) {
            	throw new ArgumentNullException("pointEvaluator");
        	}

        	m_heightReferenceSurface = heightReferenceSurface;
        	// The evaluator keeps its own copy of the list, so bands added to the model later do
        	// not affect it.
        	m_bands = new ArrayList<Band>(bands);
        	m_pointEvaluator = pointEvaluator;
		}

		private BandedCruiseCommandEvaluator(@Nonnull BandedCruiseCommandEvaluator copyFrom,
	            @Nonnull CopyContext cloneContext) {
			super(copyFrom, cloneContext);

        	m_heightReferenceSurface = cloneContext
        			.updateReference(copyFrom.m_heightReferenceSurface);
        	m_bands = new ArrayList<Band>(copyFrom.m_bands);

        	m_pointEvaluator = copyFrom.m_pointEvaluator;
            // The point evaluator is mapped through the context, so a copied group gets its own
            // counterpart.
            updateEvaluatorReferences(cloneContext);
        }

		public void updateEvaluatorReferences(CopyContext cloneContext) {
        	m_pointEvaluator = cloneContext.updateReference(m_pointEvaluator);
		}

        @Override
        public Object clone(CopyContext cloneContext) {
            return new BandedCruiseCommandEvaluator(this, cloneContext);
        }

		@Override
		protected void dispose(boolean disposing) {
			// Closes the point evaluator at most once, and only on an explicit dispose.
			if (m_isDisposed || !disposing) {
				return;
			}
			m_isDisposed = true;
			m_pointEvaluator.close();
		}

    	/**
    	 * Use the availability intervals of the point evaluator.
    	 */
	    @Override
        public TimeIntervalCollection getAvailabilityIntervals(
	            TimeIntervalCollection referenceAvailabilityInterval) {
	        return m_pointEvaluator.getAvailabilityIntervals(referenceAvailabilityInterval);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
        	return m_pointEvaluator.isAvailable(date);
        }

	    /**
	     * Use the properties of the point evaluator.
	     */
        @Override
        public boolean getIsTimeVarying() {
        	return m_pointEvaluator.getIsTimeVarying();
        }

        @Override
        public boolean getIsThreadSafe() {
        	return m_pointEvaluator.getIsThreadSafe();
        }
		
		@Nonnull
		@Override
		public CruiseCommandedValues evaluate(@Nonnull JulianDate date) {
        	Cartesian position = m_pointEvaluator.evaluate(date);
            Ellipsoid shape = m_heightReferenceSurface.getShape();
            Cartographic conversion = shape.cartesianToCartographic(position);
            // This is the height above the reference surface: the height above the ellipsoid minus
            // the surface's height relative to the ellipsoid at the same longitude and latitude.
            double height = conversion.getHeight() - m_heightReferenceSurface
                    .getHeightRelativeToShape(conversion.getLongitude(), conversion.getLatitude());

            // Only the altitude matters for the binary search, so the commanded values are arbitrary.
            int nearestIndex = CollectionAlgorithms.binarySearch(m_bands, new Band(height,
                    new CruiseCommandedValues()), BandComparer.getInstance());
            if (nearestIndex >= 0) // binarySearch() found an exact match, so use that band directly.
                return m_bands.get(nearestIndex).getCommandedValues();

            // Take the value at the bitwise compliment of the index which results in the next band
            // up. (~0 = -1, -1 + 1 = 0, 0 is the first element which is the 'next' band since a
            // return value of -1 means no exact match, no bands correspond to this altitude)
            nearestIndex = ~nearestIndex;

            // There are two cases where we would return a single value, either we're below the
            // band map or above the band map.
            {
                // Below the lowest band and above the highest band, the values are clamped to the
                // end band and not extrapolated.
                if (nearestIndex == 0) // nearest index starts at zero, we're below the map, so return the 0th element in the map index
                    return m_bands.get(0).getCommandedValues();

                if (nearestIndex >= m_bands.size()) // we're above the highest height in the map, so return the last element
                    return m_bands.get(m_bands.size() - 1).getCommandedValues();

                // We're somewhere in between the lowest and highest heights defined.
                Band lowBand = m_bands.get(nearestIndex - 1);
                Band highBand = m_bands.get(nearestIndex);

                double lowHeight = lowBand.getAltitude();
                CruiseCommandedValues lowElement = lowBand.getCommandedValues();
                double lowAirspeed = lowElement.getAirspeed();
                double lowFuelFlowRate = lowElement.getFuelFlowRate();

                double highHeight = highBand.getAltitude();
                CruiseCommandedValues highElement = highBand.getCommandedValues();
                double highAirspeed = highElement.getAirspeed();
                double highFuelFlowRate = highElement.getFuelFlowRate();
                double ratio = 0.0;

                double heightDiff = highHeight - lowHeight;

                // Example: bands at 1000 m (airspeed 200, fuel flow 1.0) and 3000 m (240, 2.0),
                // with a height of 1500 m. The ratio is 0.25, giving airspeed 210 and fuel flow
                // 1.25. If the gap is 1e-6 or less, the low band's values are used.
                if (heightDiff > 1e-6) { // Guard against dividing by a near-zero height difference.
                    ratio = (height - lowHeight) / heightDiff;
                }

                return new CruiseCommandedValues(lowAirspeed + ratio * (highAirspeed - lowAirspeed), 
                        lowFuelFlowRate + ratio * (highFuelFlowRate - lowFuelFlowRate));
            }
        }
		
		// Data members
		
		@Nonnull
		private TerrainProvider m_heightReferenceSurface;

		@Nonnull
		private ArrayList<Band> m_bands;

		@Nonnull
		private PointEvaluator m_pointEvaluator;
		
		private boolean m_isDisposed;
	}

    // Band

	/**
     * Used internally to track height, associated airspeed, and fuelFlowRate values for each band.
     */
    public static final class Band implements IEquatable<Band>
    {
        public Band(double altitude, @Nonnull CruiseCommandedValues commandedValues) {
        	m_altitude = altitude;
            m_commandedValues = commandedValues;
        }

        public final double getAltitude() { return m_altitude; }
        private double m_altitude;

        @Nonnull
        public final CruiseCommandedValues getCommandedValues() { return m_commandedValues; }
        @Nonnull
        private CruiseCommandedValues m_commandedValues = new CruiseCommandedValues();

        /**
         * Compares the band altitude and commanded values.
         * @param obj The object to compare with.
         * @return true if the object is an equal band; otherwise, false.
         */
        @Override public boolean equals(Object obj)
        {
            return this.equalsType((obj instanceof Band) ? (Band)obj : null);
        }

        public final boolean equalsType(Band other)
        {
            if (ObjectHelper.referenceEquals(null, other)) return false;
            if (ObjectHelper.referenceEquals(this, other)) return true;
            // Altitude uses exact double equality, and the commanded values must match as well.
            // Two bands at the same altitude with different values are not equal.
            return m_altitude == other.m_altitude
            	&& CruiseCommandedValues.equals(m_commandedValues, other.m_commandedValues);
        }

        @Override
		public int hashCode()        
        {
            return HashCode.combine(Double.hashCode(m_altitude), m_commandedValues.hashCode());
        }
    }

    private static final class BandComparer implements Comparator<Band>
    {
        public static BandComparer getInstance() { return s_instance; }
        private static BandComparer s_instance = new BandComparer();

        @Override
		public final int compare(Band x, Band y)
        {
            // Orders only by altitude. Bands at the same altitude compare as equal even when their
            // commanded values differ.
            return Double.compare(x.getAltitude(), y.getAltitude());
        }
    }
}
