/*
 * Orders BleCandidate objects by averageRssi in ascending order, so a weaker average signal sorts
 * first; for example, -80 comes before -60.
 */
package com.obrozo.ble;

import java.util.Comparator;

final class BleCandidateComparator implements Comparator
{
    BleCandidateComparator(final BleCandidate candidate) {
    }

    @Override
    public final int compare(final Object obj, final Object obj2) {
        final BleCandidate candidate = (BleCandidate)obj;
        final BleCandidate candidate2 = (BleCandidate)obj2;
        return Integer.compare(candidate.averageRssi, candidate2.averageRssi);
    }
}
