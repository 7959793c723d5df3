/*
 * Computes two-proportion statistics for A/B test variants from visitor and conversion counts,
 * using the standard normal distribution from Commons Math. computeResults is the entry point. A
 * first pass gives each variant its rate, standard error and confidence half-width and finds the
 * best and worst rates; a second pass compares each variant with the control by z score and
 * decides significance and a winner. The static helpers return NaN instead of throwing when input
 * is out of range, and that NaN flows through to the results.
 */
package com.ralbevex.abtest.analytics;

import COM.AldeNo.Interfaces.ICS;

import org.apache.commons.math3.distribution.NormalDistribution;

public class ABTestStatisticsCalculator {

    /**
     * Computes the statistics for all variants of a test, each compared against the control.
     *
     * @param ics
     * @param conversionCounts array of numVariants numbers of conversions.  Conversions correspond to visitors by having the same index within each array.
     * @param visitorCounts    array of numVariants numbers of visitors
     * @param controlIndex     index of the control in the variants; the first variant is always used as control.
     * @param confidenceLevel  the chance to be different a comparison must reach to count as significant.
     * @return the calculated results
     */
    public static ABTestResults computeResults(ICS ics, long[] conversionCounts, long[] visitorCounts, int controlIndex, double confidenceLevel) throws IllegalArgumentException {
        // Rates are fractions between 0 and 1, so starting the minimum at 100 lets the first
        // variant with a defined rate take it.
        final int MAX_PCT = 100;
        // The minimum number of visitors every variant needs before significance and a winner are
        // reported; with 1 it only requires that no variant is empty.
        long ITC_MARKETING_ABTEST_ANALYTICS_MINVARIANTVISITORCOUNT = 1;

        // conversionCounts must be at least as long as visitorCounts, or the loops throw
        // ArrayIndexOutOfBoundsException.
        int numVariants = visitorCounts.length;

        double[] conversionRates = new double[numVariants];
        double[] confidenceIntervals = new double[numVariants];
        double[] standardErrors = new double[numVariants];
        double[] changePercents = new double[numVariants];
        double[] zScores = new double[numVariants];
        double[] confidencePercents = new double[numVariants];
        double[] chanceToBeDifferents = new double[numVariants];

        int winnerIndex = -1;
        // Starting at 0 with a strict comparison means that if no rate is above 0, the index stays
        // at 0. That is the control, which the comparison loop skips, so no variant can win.
        double maxConversionRate = 0;
        int maxConversionRateIndex = 0;
        double minConversionRate = MAX_PCT;
        int minConversionRateIndex = 0;
        boolean bAllAboveMinVariantVisitorCount = true;
        // the first variant is always treated as the control
        controlIndex = 0;
        boolean isBaseExcluded = controlIndex < 0;
        // The z value at the 95th percentile of the standard normal distribution, about 1.645.
        double percentile = percentToZScore(0.95);

        for ( int i = 0; i < numVariants; ++i ) {
            long visitorCount = visitorCounts[i];
            long conversionCount = conversionCounts[i];

            conversionRates[i] = conversionRate(conversionCount, visitorCount);
            standardErrors[i] = standardError(conversionCount, visitorCount);

            // Example: 50 conversions from 1000 visitors gives a rate of 0.05, a standard error of
            // sqrt(0.05*0.95/1000) ≈ 0.00689, and a half-width of ≈ 0.00689*1.645 ≈ 0.0113.
            confidenceIntervals[i] = standardErrors[i] * percentile;    // half-width of the 95% confidence interval

            // record the lowest and highest conversion rate variants
            if ( conversionRates[i] > maxConversionRate ) {
                maxConversionRate = conversionRates[i];
                maxConversionRateIndex = i;
            }
            // NaN rates fail both comparisons and are never chosen. On ties, the highest rate
            // keeps the first index and the lowest rate the last, because of > versus <=.
            if ( conversionRates[i] <= minConversionRate ) {
                minConversionRate = conversionRates[i];
                minConversionRateIndex = i;
            }

            // make sure each variant has at least minimum number of visitors accumulated
            if ( visitorCount < ITC_MARKETING_ABTEST_ANALYTICS_MINVARIANTVISITORCOUNT ) {
                bAllAboveMinVariantVisitorCount = false;//insufficient
            }
        }  // end for

        int actingControlIndex = controlIndex;
        if ( actingControlIndex == -1 ) {
            // choose the worst variant as control
            actingControlIndex = minConversionRateIndex;
        }

        boolean bAnyAboveConfidenceLevel = false;
        boolean bAllAboveConfidenceLevel = true;    // gets set false if any comparison is below the confidence level or undefined.

        for ( int i = 0; i < numVariants; ++i ) {
            // The control's own entries in the comparison arrays stay at 0.0.
            if ( i == actingControlIndex ) continue;

            long variantVisitorCount = visitorCounts[i];
            long variantConversionCount = conversionCounts[i];

            long controlVisitorCount = visitorCounts[actingControlIndex];
            long controlConversionCount = conversionCounts[actingControlIndex];

            changePercents[i] = relativeGain(variantConversionCount, variantVisitorCount, controlConversionCount, controlVisitorCount);
            // Example: control 50/1000 and variant 80/1000 give a change of (0.08-0.05)/0.05 = 0.6
            // and z = 0.03/sqrt(0.0000475+0.0000736) ≈ 2.73.
            zScores[i] = zScore(variantConversionCount, variantVisitorCount, controlConversionCount, controlVisitorCount);

            // If greater than the 50% mark, then care about conversion over 50.  If less, then care about conversion under 50.
            double confidencePercent = zScoreToPercent(zScores[i]);
            confidencePercents[i] = confidencePercent;
            // Folds both tails together: 0.9968 stays 0.9968 and 0.03 becomes 0.97, so a clearly
            // worse variant also counts as different; NaN stays NaN.
            double chanceToBeDifferent = (confidencePercent > 0.5d) ? confidencePercent : 1.0d - confidencePercent;
            chanceToBeDifferents[i] = chanceToBeDifferent;

            // A NaN comparison, such as zero visitors or both rates at 0, clears the all-above
            // flag but never marks the test significant.
            if ( !Double.isNaN(chanceToBeDifferent) ) {
                if ( chanceToBeDifferent < confidenceLevel ) {
                    bAllAboveConfidenceLevel = false;//insufficient
                } else {
                    // In the example above, z ≈ 2.73 gives about 0.997, which passes a level of
                    // 0.95; the variant also has the best rate, so it becomes the winner.
                    bAnyAboveConfidenceLevel = true;
                    // only the best variant can win, and only if it reaches the confidence level
                    if ( i == maxConversionRateIndex ) {
                        winnerIndex = i;
                    }
                }
            } else {
                bAllAboveConfidenceLevel = false;//insufficient
            }
        }  // end for

        // if all variants are 'above confidence level' and no variant won, select the control as the winner.
        if ( winnerIndex == -1 && bAllAboveConfidenceLevel && controlIndex != -1 ) {
            // This covers the control having the best rate while all the others differ
            // significantly. It also makes the control the winner when there is only one variant,
            // since the loop then compares nothing.
            winnerIndex = controlIndex;
        }

        ABTestResults results = new ABTestResults(numVariants);

        // The input arrays are stored as given, not copied.
        results.setVisitorCounts(visitorCounts);
        results.setConversionCounts(conversionCounts);
        results.setConversionRates(conversionRates);
        results.setConfidenceIntervals(confidenceIntervals);
        results.setStandardErrors(standardErrors);
        results.setChangePercents(changePercents);
        results.setZScores(zScores);
        results.setConfidencePercents(confidencePercents);
        results.setChanceToBeDifferents(chanceToBeDifferents);

        // If any variant is below the minimum visitor count, significance stays false and the
        // winner stays -1, even though all statistics are filled in.
        if ( bAllAboveMinVariantVisitorCount ) {
            results.setIsSignificant(bAnyAboveConfidenceLevel);
            results.setWinnerIndex(winnerIndex);
        }

        return results;
    }

    public static double conversionRate(long conversionCount, long visitorCount) {
        double conversionRate = Double.NaN;
        // NaN for zero or negative visitors or negative conversions; conversions above visitors
        // still give a rate above 1.
        if ( conversionCount >= 0 && visitorCount > 0 ) {
            conversionRate = (double) conversionCount / visitorCount;
        }
        return conversionRate;
    }

    public static double relativeGain(long conversionCount, long visitorCount, long controlConversionCount, long controlVisitorCount) {
        double relativeGain = Double.NaN;

        double controlConversionRate = conversionRate(controlConversionCount, controlVisitorCount);
        double conversionRate = conversionRate(conversionCount, visitorCount);

        // Returns a fraction, not a percentage: 0.08 against 0.05 gives 0.6. Zero control
        // conversions give NaN instead of dividing by 0.
        if ( !(Double.isNaN(controlConversionRate) || Double.isNaN(conversionRate) || controlConversionCount == 0) ) {
            relativeGain = (conversionRate - controlConversionRate) / controlConversionRate;
        }
        return relativeGain;
    }

    /**
     * Calculate the [Z] score of a variant against the control
     *
     * @param conversionCount        number of conversions for the variant
     * @param visitorCount           number of visitors for the variant
     * @param controlConversionCount number of conversions for the control
     * @param controlVisitorCount    number of visitors for the control
     * @return the Z score computed using:
     * (p1 - p2) / sqrt( p1(1-p1)/n1 + p2(1-p2)/n2 )
     * where:
     * p1 is the portion of visitors who completed the goal from population 1,
     * p2 is the portion of visitors who completed the goal from population 2,
     * and:
     * n1 is the total number of visitors in population 1,
     * n2 is the total number of visitors in population 2.
     */
    public static double zScore(long conversionCount, long visitorCount, long controlConversionCount, long controlVisitorCount) {
        double zScore = Double.NaN;

        // avoid divide by zero and negative numbers
        if ( !(visitorCount <= 0 || controlVisitorCount <= 0 || conversionCount < 0 || controlConversionCount < 0) ) {
            // valid situation
            if ( visitorCount >= conversionCount && controlVisitorCount >= controlConversionCount ) {

                // Reached only when both visitor counts are positive, no count is negative, and
                // neither side has more conversions than visitors.
                double conversionRate = conversionRate(conversionCount, visitorCount);
                double controlConversionRate = conversionRate(controlConversionCount, controlVisitorCount);

                double numer = conversionRate - controlConversionRate;
                double operand1 = (conversionRate * (1 - conversionRate)) / visitorCount;
                double operand2 = (controlConversionRate * (1 - controlConversionRate)) / controlVisitorCount;
                double denom = Math.sqrt(operand1 + operand2);
                // The denominator is 0 when both rates are 0 or both are 1 (for example, no
                // conversions on either side), which leaves NaN; z is positive when the variant's
                // rate is above the control's.
                if ( denom != 0 ) {
                    zScore = numer / denom;
                }
            }
        }

        return zScore;
    }

    public static double zScoreToPercent(double zScore) {
        // Despite its name, this returns a probability between 0 and 1, not a value out of 100.
        double percent = cumulativeNormalDistribution(zScore);
        return percent;//returns error value if not computed
    }

    public static double percentToZScore(double pct) {
        // Commons Math throws for p outside 0..1, and inverseCumulativeNormalDistribution turns
        // that into NaN.
        double zScore = inverseCumulativeNormalDistribution(pct);
        return zScore;//returns error value if not computed
    }

    public static double standardError(long conversionCount, long visitorCount) {
        double se = Double.NaN;
        if ( conversionCount >= 0 && visitorCount > 0 ) {
            double conversionRate = conversionRate(conversionCount, visitorCount);
            se = standardError(conversionRate, visitorCount);
        }
        return se;
    }

    public static double standardError(double conversionRate, long sampleSize) {
        double se = Double.NaN;
        // A rate above 1 makes the product negative, so Math.sqrt returns NaN.
        if ( sampleSize > 0 && conversionRate >= 0 ) {
            double numer = conversionRate * (1 - conversionRate);
            se = Math.sqrt(numer / sampleSize);
        }
        return se;
    }

    public static double cumulativeNormalDistribution(double z) {
        double normsdist = Double.NaN;
        try {
            // A standard normal with mean 0 and standard deviation 1; a new instance is made on
            // each call.
            NormalDistribution distribution = new NormalDistribution();
            normsdist = distribution.cumulativeProbability(z);
        } catch ( Exception ex ) {
        }
        return normsdist;
    }

    public static double inverseCumulativeNormalDistribution(double p) {
        double normsinv = Double.NaN;
        try {
            NormalDistribution distribution = new NormalDistribution();
            normsinv = distribution.inverseCumulativeProbability(p);
        } catch ( Exception ex ) {
        }
        return normsinv;
    }

    /**
     * Pooled two-proportion z with an (N-1)/N factor; it is never negative because of Math.abs,
     * unlike zScore. Example: 50/1000 and 80/1000 give P = 0.065, sqrt(0.065*0.935*0.002) ≈
     * 0.01103, and z ≈ 0.03*0.99975/0.01103 ≈ 2.72. When no visitor or every visitor converted,
     * the result is 0/0 = NaN.
     */
    public static double Nminus1TwoProportionTest(long c0, long t0, long c1, long t1) {
        double z = Double.NaN;

        // avoid divide by zero
        if ( !(t0 <= 0 || t1 <= 0 || c0 < 0 || c1 < 0) ) {
            double conversionRate0 = (double) c0 / t0;
            double conversionRate1 = (double) c1 / t1;
            double N = (double) t0 + t1;
            double P = (double) (c0 + c1) / (t0 + t1);
            double Q = 1 - P;

            z = Math.abs(conversionRate0 - conversionRate1) * Math.sqrt((N - 1) / N) / Math.sqrt(P * Q * ((1.0 / t0) + (1.0 / t1)));
        }
        return z;
    }

    /**
     * @param a the count of people who completed the goal, variant 1 (placebo or control)
     * @param b the count of people from variant 1 who did not complete the goal (participants - count)
     * @param c the count of people who completed the goal, variant 2
     * @param d the count of people from variant 2 who did not complete the goal (participants - count)
     * @return an array populated with the calculated Expected Cell Count for each cell.
     *
     * ( (a+b) * (a+c) / (a+b+c+d) ) ( (a+b) * (b+d) / (a+b+c+d) )
     * ( (c+d) * (a+c) / (a+b+c+d) ) ( (c+d) * (b+d) / (a+b+c+d) )
     */
    public static double[] expectedCellCounts(long a, long b, long c, long d) {
        // Cells follow the table row by row, matching the positions of a, b, c and d; all four
        // stay NaN for invalid input.
        double cellCounts[] = new double[]{Double.NaN, Double.NaN, Double.NaN, Double.NaN};

        long ab = a + b;
        long ac = a + c;
        long cd = c + d;
        long bd = b + d;
        long N = a + b + c + d;  // total participants of both variants

        if ( !(N <= 0 || a < 0 || b < 0 || c < 0 || d < 0) ) {
            // Example: a=50, b=950, c=80, d=920 gives N=2000 and cells 1000*130/2000 = 65, then
            // 935, 65 and 935.
            cellCounts[0] = ((double) ab * (ac)) / N;
            cellCounts[1] = ((double) ab * (bd)) / N;
            cellCounts[2] = ((double) cd * (ac)) / N;
            cellCounts[3] = ((double) cd * (bd)) / N;
        }

        return cellCounts;
    }

    /**
     * The smallest expected cell count of the 2x2 table.
     *
     * @param a the count of people who completed the goal, variant 1 (placebo or control)
     * @param b the count of people from variant 1 who did not complete the goal (participants - count)
     * @param c the count of people who completed the goal, variant 2
     * @param d the count of people from variant 2 who did not complete the goal (participants - count)
     * @return the minimum of all cells
     */
    public static double minExpectedCellCount(long a, long b, long c, long d) {
        double cellCounts[] = expectedCellCounts(a, b, c, d);
        // Math.min returns NaN if any cell is NaN, so invalid counts give NaN; the example above
        // gives 65.
        double min = Math.min(cellCounts[0], Math.min(cellCounts[1], Math.min(cellCounts[2], cellCounts[3])));

        return min;
    }

}
