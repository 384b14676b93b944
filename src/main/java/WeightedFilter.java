/**
 *  Helper class for averaging non-NaN values of double.
 */
final class WeightedFilter {
    private double weightedSum;
    private int sampleCount;
    private double totalWeight;

    WeightedFilter(TrackSmoother owner) {
    }

	public final void reset() {
		weightedSum = 0;
		sampleCount = 0;
		totalWeight = 0;
	}
	
	  /**
	   * NaN samples are skipped, so they change neither the sum, the total weight nor the count.
	   */
	  public final void addFloatSample(float value, double weight) {
	  	if (Float.isNaN(value)) return;
    	totalWeight += weight;
    	weightedSum += value*weight;
    	sampleCount++;
	  }
	  
	  public final void add(double value, double weight) {
	  	if (Double.isNaN(value)) return;
    	totalWeight += weight;
    	weightedSum += value*weight;
    	sampleCount++;
	  }	  
	  public final boolean hasValue() {
	  	return sampleCount > 0;
	  }
	  
	  /**
	   * Weighted mean: samples 2 (weight 1) and 5 (weight 2) give 12 / 3 = 4. With no samples this
	   * is 0 / 0, i.e. NaN, so check hasValue first.
	   */
	  public final double value() {
	  	return weightedSum / totalWeight;
	  }  
}
