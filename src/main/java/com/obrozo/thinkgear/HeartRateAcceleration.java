package com.obrozo.thinkgear;

/**
 * Heart rate acceleration analysis. TGLibEKG creates one with the analysis and calls nothing on it.
 */
public class HeartRateAcceleration
{
}
