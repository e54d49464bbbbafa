/*
 * Consumes the synced packets the manager collects in dataBuffer and routes each 20-byte packet by
 * section to the pedometer, EKG history, diagnostic event or sleep parser. It loops while
 * bondPending is set, polling every 1 ms while the buffer is empty and sleeping 20 ms after each
 * entry it checks. syncSectionIndex on the manager, advanced by separator packets, picks the
 * parser. syncInProgress is raised once data appears and is lowered only when the loop ends.
 */
package com.obrozo.ble;

import android.util.Log;

final class PacketScanTask implements Runnable {
    private byte[] packetBuffer;
    /**
     * Index of the next unread entry. It persists across outer iterations, so earlier packets are
     * not parsed twice, and this class never resets it.
     */
    private int packetIndex;
    private TGBleManager manager;

    public PacketScanTask(final TGBleManager m) {
        super();
        this.manager = m;
        this.packetBuffer = new byte[20];
        this.packetIndex = 0;
    }

    public final void run() {
        while (this.manager.bondPending) {
            if (!this.manager.dataBuffer.isEmpty()) {
                this.manager.syncInProgress = true;
                while (this.packetIndex < this.manager.dataBuffer.size()) {
                    // A null entry leaves packetIndex unchanged, so the same slot is read again
                    // after the 20 ms sleep until it is filled.
                    if (this.manager.dataBuffer.get(this.packetIndex) != null) {
                        this.packetBuffer = (byte[])this.manager.dataBuffer.get(this.packetIndex);
                        // A packet of twenty 0xFF bytes separates the sections of the synced data
                        if ((this.packetBuffer[0] & 0xFF) == 0xFF && (this.packetBuffer[1] & 0xFF) == 0xFF && (this.packetBuffer[2] & 0xFF) == 0xFF && (this.packetBuffer[3] & 0xFF) == 0xFF && (this.packetBuffer[4] & 0xFF) == 0xFF && (this.packetBuffer[5] & 0xFF) == 0xFF && (this.packetBuffer[6] & 0xFF) == 0xFF && (this.packetBuffer[7] & 0xFF) == 0xFF && (this.packetBuffer[8] & 0xFF) == 0xFF && (this.packetBuffer[9] & 0xFF) == 0xFF && (this.packetBuffer[10] & 0xFF) == 0xFF && (this.packetBuffer[11] & 0xFF) == 0xFF && (this.packetBuffer[12] & 0xFF) == 0xFF && (this.packetBuffer[13] & 0xFF) == 0xFF && (this.packetBuffer[14] & 0xFF) == 0xFF && (this.packetBuffer[15] & 0xFF) == 0xFF && (this.packetBuffer[16] & 0xFF) == 0xFF && (this.packetBuffer[17] & 0xFF) == 0xFF && (this.packetBuffer[18] & 0xFF) == 0xFF && (this.packetBuffer[19] & 0xFF) == 0xFF) {
                            // The separator itself goes to no parser. Example: packets A,
                            // separator, B, separator, C send A to parsePedometerRecord, B to
                            // handleEkgHistoryPacket and C to handleDiagEventRecord.
                            this.manager.syncSectionIndex++;
                            if (TGBleManager.debugLogging) {
                                Log.i("TGBleManager", "TGBleManager State: Sync Data interface found: " + this.manager.syncSectionIndex);
                            }
                        }
                        else {
                            switch (this.manager.syncSectionIndex) {
                                case 0: {
                                    TGBleManager.parsePedometerRecord(this.manager, this.packetBuffer);
                                    break;
                                }
                                case 1: {
                                    TGBleManager.handleEkgHistoryPacket(this.manager, this.packetBuffer);
                                    break;
                                }
                                case 2: {
                                    TGBleManager.handleDiagEventRecord(this.manager, this.packetBuffer);
                                    break;
                                }
                                case 3: {
                                    TGBleManager.handleSleepRecord(this.manager, this.packetBuffer);
                                    break;
                                }
                                // From section 4 onward, packets are only logged, not parsed.
                                case 4: {
                                    Log.i("TGBleManager", "Got the end of synced data, the following data are junk or useless");
                                    break;
                                }
                                default: {
                                    Log.i("TGBleManager", "Got more 20-bytes 0xFF");
                                    break;
                                }
                            }
                        }
                        ++this.packetIndex;
                    }
                    try {
                        Thread.sleep(20L);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Leaving the inner loop when connectionState is no longer 12 keeps
                    // packetIndex, so scanning resumes at the same entry if the outer loop goes
                    // on.
                    if (this.manager.connectionState != 12) {
                        break;
                    }
                }
            }
            else {
                try {
                    Thread.sleep(1L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // syncInProgress is cleared only once bondPending is false, not when the buffer is
        // drained.
        this.manager.syncInProgress = false;
    }
}
