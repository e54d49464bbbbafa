/*
 * Tracks BLE devices seen while scanning, keyed by address, and keeps a running average RSSI per
 * device to pick a strong one. The outer instance acts as the registry: its candidates list holds
 * further BleCandidate objects whose own fields carry each device's sum, count and average.
 * tryCandidate adds or updates an entry per scan result and signals when a device has at least
 * four samples and the best average. demoteCandiate resets a device so it must rebuild its count.
 * lowBLEconnect sorts the list with BleCandidateComparator and returns the last entry's address.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class BleCandidate
{
    private ArrayList candidates = new ArrayList();
    private String address = "";
    private int sampleCount = 0;
    private int rssiSum = 0;
    int averageRssi = 0;

    public BleCandidate()
    {

    } 

    public void clearCandidate()
    {
        final ArrayList fCandidates = candidates;

        if( fCandidates.size() > 0 )
        {
            candidates.clear();
        }
    }

    public void demoteCandiate(BluetoothDevice inDevice)
    {
        final BluetoothDevice fInDevice = inDevice;
        final int iSize = candidates.size();

        for( int i = 0; i < iSize; i++ )
        {
            BleCandidate curCnd = (BleCandidate)candidates.get(i);
            if( curCnd.address.equals(fInDevice.getAddress()) )
            {
                curCnd.rssiSum = 0;
                curCnd.averageRssi = -127;
                // A count of -20 means 21 more valid readings pass before the count turns positive
                // and averaging resumes, so 24 are needed before BleGoodChoice again.
                curCnd.sampleCount = -20;
                Log.i("BleCandidate","TGbleManager: demoteCandidate: " + fInDevice.getName() + 
                    " c= " + curCnd.sampleCount);
                break;
            }
        }
    }

    public int getAverRSSI()
    {
        return averageRssi;
    }

    public String lowBLEconnect()
    {

        Collections.sort( candidates, new BleCandidateComparator(this) );
        // Needs at least one candidate; on an empty list get(-1) throws IndexOutOfBoundsException.
        final BleCandidate chooseDevice = (BleCandidate)candidates.get(candidates.size()-1);

        return chooseDevice.address;
    }

    public enum BleCandidateState
    {
        BleNoChange(0),
        BleNewAddition(1),
        BleGoodChoice(2);

        BleCandidateState(int value)
        {
        }
    };


    public BleCandidateState tryCandidate(BluetoothDevice inDevice, int inRssi, byte[] inScanRecord)
    {
        final BluetoothDevice fInDevice = inDevice;
        final int fInRssi = inRssi;

        BleCandidate tmpCandidate = null;

        boolean bFoundDevice = false;
        for( int i = 0; i < candidates.size(); i++ )
        {
            tmpCandidate = (BleCandidate)candidates.get(i);
            if( tmpCandidate.address.equals(fInDevice.getAddress()) )
            {
                bFoundDevice = true;
                break;
            }
        }

        if( bFoundDevice == false ) 
        {
            final BleCandidate pNewCandidate = new BleCandidate();
            pNewCandidate.address = fInDevice.getAddress();
            // Only readings strictly between -127 and 0 count; any other value leaves the new
            // entry at count 0 and average -127.
            if( fInRssi > -127 && fInRssi < 0 )
            {
                pNewCandidate.rssiSum = fInRssi;
                pNewCandidate.sampleCount = 1;
                pNewCandidate.averageRssi = pNewCandidate.rssiSum/pNewCandidate.sampleCount;
            }
            else
            {
                pNewCandidate.rssiSum = 0;
                pNewCandidate.sampleCount = 0;
                pNewCandidate.averageRssi = -127;
            }
            candidates.add(pNewCandidate);
            return BleCandidateState.BleNewAddition;
        }
        else
        {
            if( fInRssi > -127 && fInRssi < 0 )
            {
                tmpCandidate.sampleCount++;
                // While a demoted count is still zero or below, the reading is counted but not
                // summed.
                if( tmpCandidate.sampleCount > 0 )
                {
                    tmpCandidate.rssiSum += fInRssi;
                    // Integer average, e.g. sum -130 over 2 samples gives -65.
                    tmpCandidate.averageRssi = tmpCandidate.rssiSum / tmpCandidate.sampleCount;

                    // The scan includes the entry just updated, so a device tied with the best
                    // average still qualifies.
                    int maxAverageRSSI = -127;
                    for( int i = 0; i < candidates.size(); i++ )
                    {
                        BleCandidate curCandidate = (BleCandidate)candidates.get(i);
                        if( curCandidate.averageRssi > maxAverageRSSI )
                        {
                            maxAverageRSSI = curCandidate.averageRssi;
                        }
                    }

                    if( tmpCandidate.sampleCount >= 4 && tmpCandidate.averageRssi >= maxAverageRSSI )
                    {
                        return BleCandidateState.BleGoodChoice;
                    }
                }
            }
            // Reached for out-of-range RSSI, a still-demoted entry, fewer than four samples, or an
            // average below another device's.
            return BleCandidateState.BleNoChange;
        }
    }

}
