/*
 * Carries the outcome of comparing test variants: parallel per-variant arrays of counts and
 * statistics, plus an overall significance flag and a winner index. All fields start empty, false
 * or -1 and are filled through setters, as computeResults does. The arrays are stored and returned
 * by reference, and nothing checks their lengths against the variant count.
 */
package com.ralbevex.abtest.analytics;

import java.util.Arrays;

/**
 * Holds the statistics for the comparison of test variants and their conversions.
 *
 * Each statistics array has one element per test variant; the element at index i
 * contains the corresponding statistic for that variant. A value of Double.NaN
 * means the statistic could not be computed.
 */
public class ABTestResults {
    protected int numVariants = 0;
    protected boolean bIsSignificant = false;     // is the test significant yet ?
    /**
     * Stays -1 unless setWinnerIndex is called; computeResults only calls it when every variant
     * has at least one visitor.
     */
    protected int winnerIndex = -1;

    /**
     * Each array holds one entry per variant, at the same index as the input counts; it is null
     * until its setter runs, and toString prints a null array as "null".
     */
    protected long[] visitorCounts;
    protected long[] conversionCounts;
    protected double[] conversionRates;
    protected double[] confidenceIntervals;
    protected double[] standardErrors;
    protected double[] changePercents;
    protected double[] zScores;
    protected double[] confidencePercents;
    protected double[] chanceToBeDifferents;

    /**
     * @param numVariants the number of variants in the test.
     */
    public ABTestResults(int numVariants) {
        this.numVariants = numVariants;
    }

    public int getNumVariants() {
        return this.numVariants;
    }

    /**
     * Returns the same array that was set, so edits made through either reference are shared.
     */
    public long[] getVisitorCounts() {
        return this.visitorCounts;
    }

    public void setVisitorCounts(long[] visitorCounts) {
        this.visitorCounts = visitorCounts;
    }

    public long[] getConversionCounts() {
        return this.conversionCounts;
    }

    public void setConversionCounts(long[] conversionCounts) {
        this.conversionCounts = conversionCounts;
    }

    public double[] getConversionRates() {
        return this.conversionRates;
    }

    public void setConversionRates(double[] conversionRates) {
        this.conversionRates = conversionRates;
    }

    public double[] getConfidenceIntervals() {
        return this.confidenceIntervals;
    }

    public void setConfidenceIntervals(double[] confidenceIntervals) {
        this.confidenceIntervals = confidenceIntervals;
    }

    public double[] getStandardErrors() {
        return this.standardErrors;
    }

    public void setStandardErrors(double[] standardErrors) {
        this.standardErrors = standardErrors;
    }

    public double[] getChangePercents() {
        return this.changePercents;
    }

    public void setChangePercents(double[] changePercents) {
        this.changePercents = changePercents;
    }

    public double[] getZScores() {
        return this.zScores;
    }

    public void setZScores(double[] zScores) {
        this.zScores = zScores;
    }

    public double[] getConfidencePercents() {
        return this.confidencePercents;
    }

    public void setConfidencePercents(double[] confidencePercents) {
        this.confidencePercents = confidencePercents;
    }

    public double[] getChanceToBeDifferents() {
        return this.chanceToBeDifferents;
    }

    public void setChanceToBeDifferents(double[] chanceToBeDifferents) {
        this.chanceToBeDifferents = chanceToBeDifferents;
    }

    /**
     * Is the overall test significant?
     */
    public boolean isSignificant() {
        // False by default; computeResults sets it from whether any comparison reached the
        // confidence level, and only when every variant had a visitor.
        return bIsSignificant;
    }

    /**
     * It is up to the caller to determine and set whether the comparisons are significant.
     *
     * @param bIsSignificant whether the test is significant
     */
    public void setIsSignificant(boolean bIsSignificant) {
        this.bIsSignificant = bIsSignificant;
    }

    public double getMaxChanceToBeDifferent() {
        // Starts as NaN so the first element always replaces it; a later NaN is skipped because
        // NaN > max is false. For example, [NaN, 0.9, 0.97] gives 0.97, and a null or empty array
        // gives NaN.
        double max = Double.NaN;

        // In results from computeResults the control's entry is left at 0.0, so the maximum there
        // is never below 0.
        if (chanceToBeDifferents != null) {
            for ( double value : chanceToBeDifferents ) {
                if ( Double.isNaN(max) || value > max ) {
                    max = value;
                }
            }
        }
        return max;
    }

    /**
     * Obtains the index of the variant that is determined to be the winner
     *
     * @return array index of the winning variant, or -1 if no winner has been determined.
     */
    public int getWinnerIndex() {
        // This indexes into the per-variant arrays, so check for -1 before using it as an index.
        return this.winnerIndex;
    }

    /**
     * Set the index of the variant that is determined to be the winner.
     * A value of -1 means that no winner has been determined.
     *
     * @param winnerIndex The index
     */
    public void setWinnerIndex(int winnerIndex) {
        this.winnerIndex = winnerIndex;
    }

    @Override
    public String toString() {
        return "ABTestResults{" + "numVariants=" + numVariants + ", bIsSignificant=" + bIsSignificant + ", winnerIndex=" + winnerIndex + ", visitorCounts=" + Arrays.toString(visitorCounts) + ", conversionCounts=" + Arrays.toString(conversionCounts) + ", conversionRates=" + Arrays.toString(conversionRates) + ", confidenceIntervals=" + Arrays.toString(confidenceIntervals) + ", standardErrors=" + Arrays.toString(standardErrors) + ", changePercents=" + Arrays.toString(changePercents) + ", zScores=" + Arrays.toString(zScores) + ", confidencePercents=" + Arrays.toString(confidencePercents) + ", chanceToBeDifferents=" + Arrays.toString(chanceToBeDifferents) + '}';
    }
}
