/*
 * Computes the root mean square error between two reflectance arrays. It also provides min and max
 * scans over a double array and returns a blank 36-value array, matching the 36-band curves that
 * SpectralGenerator produces.
 */
package com.draleza.spottestanalyser.utilities;

public class RMSE {

    /**
     * The scan is seeded with index 0 and then starts at 1, so an empty array throws
     * ArrayIndexOutOfBoundsException; getMin works the same way.
     */
    public static double getMax(double[] inputArray){
        double maxValue = inputArray[0];
        for(int i=1;i < inputArray.length;i++){
            if(inputArray[i] > maxValue){
                maxValue = inputArray[i];
            }
        }
        return maxValue;
    }

    public static double getMin(double[] inputArray){
        double minValue = inputArray[0];
        for(int i=1;i<inputArray.length;i++){
            if(inputArray[i] < minValue){
                minValue = inputArray[i];
            }
        }
        return minValue;
    }

    /*****************************************************************
     * Returns the root mean square error for two arrays of reflectances
     *
     * @param predictedRX
     * @param actualRX
     *****************************************************************/
    public static double getRMSE(double[] predictedRX, double[] actualRX){
        double min_actual=getMin(actualRX);
        double max_actual=getMax(actualRX);
        double min_predicted=getMin(predictedRX);
        double max_predicted=getMax(predictedRX);
        double sum=0.0;
        // n comes from predictedRX, so actualRX must be at least as long. For example, predicted
        // {1, 2} and actual {1, 4} give sqrt((0 + 4) / 2) ≈ 1.414. Empty arrays throw in getMin
        // before this line is reached.
        int n=predictedRX.length;
        for(int i=0;i < n;i++){
            sum=sum+Math.pow(predictedRX[i]-actualRX[i],2);
        }
        double rmse=Math.sqrt(sum/n);
        return rmse;
    }

    /*****************************************************************
     * Returns an empty (all zero) reflectance array of 36 values.
     *****************************************************************/
    public static double[] getRX(){

        double[] rx = new double[36];


        return rx;
    }

}
