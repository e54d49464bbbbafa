package com.cmcc.ecg.net;

import java.io.IOException;

/**
 * Atrial Fibrillation Detection algorithm, basing on a number of R-peaks.
 */
public class AFDetectionAndroid {

    //********************************************************************************
    // COUNTER
    // ********************************************************************************
    private long counterRR = (long) -1;     //index of the last stored RR interval
    private long counterRunCode = 0;        //RR intervals received since the last computation

    //********************************************************************************
    // Variables used in the computation
    // ********************************************************************************
    private double meanRR;           //output of meanRRComputation function
    private double COSEn;            //coefficient of sample entropy
    private double[] lastTwelveRR;   //ring buffer with the last Rnum RR intervals
    /**
     * Rnum se 12, RR devo fare 12 o piu per avere 9 valori calcolati come COS-EN
     */
    private int Rnum;

    /**
     * max ritardo, tolgo 3
     */
    public int getRnum() {
        return Rnum;
    }

    /**
     * Stores rnum minus 3 as the buffer length, e.g. 15 gives 12. Call this before Initialise,
     * which sizes the buffer from it; a zero length makes the modulo in get_result throw.
     */
    public void setRnum(int rnum) {
        Rnum = rnum - 3;
    }
    private double sampleEntropy;    //output of sampleEntropy
    private double AFthres = -1.5;  //threshold diagnostica
    private boolean wasAF = false;   //Var di uscita
    /**
     * m stays 1: SampleEntropy clears three counters, which is the whole cont array only for this
     * value.
     */
    private int m = 1;                    //const
    private double r = 0.03;

    /**
     * metodo per far partire l'algoritmo
     */
    public void Initialise() {
        counterRR = (long) -1;
        counterRunCode = 0;
        lastTwelveRR = new double[Rnum];
        for (int i = 0; i < Rnum; i++)
            lastTwelveRR[i] = 0.0d;

    }

    /*****************************************************************************************
     * This function computes the mean RR interval
     *******************************************************************************************/
    private void meanRRComputation() {
        meanRR = 0d;
        // Computation runs only after at least Rnum intervals have arrived, so this averages the
        // full buffer.
        double num = Math.min(counterRR + 1, Rnum);

        for (int i = 0; i < Math.min(counterRR + 1, Rnum); i++) {
            meanRR += lastTwelveRR[i] / num;
        }
    }

    /**
     * This function computes the SAMPLE ENTROPY
     * Norm is assumed to be infinity
     * r is the tolerance between two R-R intervals; it is widened in steps of 0.01
     * until at least 3 matches are found or it reaches 0.5
     */
    private double r_new;
    private void SampleEntropy() {

        int[] cont = new int[m + 2];
        int n = Rnum;
        int i, k, l;
        // This is the slot after the newest value, i.e. the oldest interval, so templates are
        // compared in arrival order.
        int indiceStart = (int) ((counterRR + 1) % Rnum);
        r_new = r;

        // Widening stops once three length-m matches exist or r reaches 0.5. The final r_new also
        // enters COSEn.
        while (cont[m] < 3 & r_new < 0.5) {
            for (i = 0; i < 3; i++) {
                cont[i] = 0;
            }

            // With m = 1 these bounds keep index l + m inside the Rnum-long window.
            for (i = 0; i < n - 2; i++) {
                for (l = i + 1; l < n - 1; l++) {
                    k = 0;
                    while (k < m && Math.abs(lastTwelveRR[(indiceStart + i + k) % Rnum] - lastTwelveRR[(indiceStart + l + k) % Rnum]) <= r_new) {
                        k++;
                        cont[k]++;
                    }
                    if (k == m && Math.abs(lastTwelveRR[(indiceStart + i + m) % Rnum] - lastTwelveRR[(indiceStart + l + m) % Rnum]) <= r_new)
                        cont[m + 1]++;
                }

            }
            if (cont[m] < 3) {
                r_new += 0.01;
            }
        }

        // If no length m+1 pair matches, the ratio is 0 and the entropy is infinite, so COSEn
        // exceeds the threshold.
        sampleEntropy = -Math.log(((double) cont[m + 1] / (double) cont[m]));

    }

    /**
     * HRinst is a rate per minute. Values of zero or below are ignored and the previous result is
     * returned.
     */
    public synchronized boolean get_result(double HRinst) throws IOException {

        if (HRinst > 0) {
            counterRunCode = counterRunCode + 1;
            counterRR = counterRR + 1;
            // For example, 75 per minute gives an interval of 0.8 s.
            lastTwelveRR[(int) (counterRR % Rnum)] = 60.0d / HRinst;
            if (counterRR == 18155) {
            }
            // Recomputed only every Rnum accepted beats; in between the last wasAF is returned.
            if (counterRunCode == Rnum) {
                counterRunCode = 0;
                meanRRComputation();
                SampleEntropy();

                // With r_new 0.03 and meanRR 0.8, ln(0.06) - ln(0.8) ≈ -2.59, so AF is reported
                // once sample entropy exceeds about 1.09.
                COSEn = sampleEntropy + Math.log(2 * r_new) - Math.log(meanRR);

                if (COSEn > AFthres) {//rilevo AF
                    wasAF = true;

                } else {
                    wasAF = false;
                }

            }
        }

        return wasAF;
    }

}
