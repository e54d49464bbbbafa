package com.obrozo.thinkgear;

/**
 * Heart fitness level analysis. TGLibEKG creates one with the analysis and calls nothing on it.
 */
public class HeartFitnessLevel
{
}
