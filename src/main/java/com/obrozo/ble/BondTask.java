/*
 * Runs the token handshake that bonds the band. It builds a 20-byte packet from the UUID token and
 * writes it to the security-token characteristic. After the write is confirmed it reads the
 * characteristic back and maps byte 19 of the manager's handshakeBuffer to a bond result. On
 * acceptance it saves the device address, serial number and token in configProfile, sets
 * connectionState to 12 and may raise a re-initialization exception. Each result frees the busy
 * status and is reported through handler message 111 and bleDidBond; a missing security-token
 * characteristic yields TGbondResultErrorNoConnection.
 */
package com.obrozo.ble;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Callable;

final class BondTask implements Callable {
    /**
     * Bond token in UUID string form; it supplies the 16 body bytes of the packet and is stored in
     * configProfile on success.
     */
    private String token;
    private TGBleManager manager;

    public BondTask(final TGBleManager m, final String t) {
        super();
        this.manager = m;
        this.token = t;
    }

    public final Object call() {
        if (TGBleManager.debugLogging) {
            Log.d("TGBleManager", "bond thread begin");
        }
        this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_BOND;
        final TGBleManagerCallback.TGbondResult initialResult = TGBleManagerCallback.TGbondResult.TGbondResultError;
        final byte[] tokenPacket = new byte[20];
        TGBleManagerCallback.TGbondResult bondResult;
        if (this.manager.securityTokenChar != null) {
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "TGBleManager State: generating token");
            }
            final byte[] uuidBytes = new byte[16];
            // A token that is not in UUID form makes UUID.fromString throw
            // IllegalArgumentException out of call, so no result message or callback is sent.
            final UUID uuid = UUID.fromString(this.token);
            // The buffer writes big-endian, so the most significant half fills uuidBytes[0..7] and
            // the least significant half fills uuidBytes[8..15].
            final ByteBuffer buffer = ByteBuffer.wrap(uuidBytes);
            buffer.putLong(uuid.getMostSignificantBits());
            buffer.putLong(uuid.getLeastSignificantBits());
            // Token packet: 0x55 header followed by the 16 bytes of the UUID
            tokenPacket[0] = 85;
            // Resulting layout: index 0 is 0x55, indices 1 to 16 take uuidBytes[0] to
            // uuidBytes[15], and indices 17 to 19 are zero. Index 16 is skipped by the else branch
            // but was already filled when i was 15.
            for (int i = 0; i < 20; ++i) {
                if (i < 16) {
                    tokenPacket[i + 1] = uuidBytes[i];
                }
                else if (i != 16) {
                    tokenPacket[i] = 0;
                }
            }
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "-----securityToken: characteristicProperties: " + this.manager.securityTokenChar.getProperties());
            }
            this.manager.bluetoothDevice.getBondState();
            Log.i("TGBleManager", "Initilize bonding process");
            // Bit 0x8 is BluetoothGattCharacteristic.PROPERTY_WRITE. Write type 2 is
            // WRITE_TYPE_DEFAULT (acknowledged) and write type 1 is WRITE_TYPE_NO_RESPONSE.
            if ((this.manager.securityTokenChar.getProperties() & 0x8) != 0x0) {
                Log.i("TGBleManager", "setSecurityToken: WITH RESPONSE");
                this.manager.securityTokenChar.setValue(tokenPacket);
                this.manager.securityTokenChar.setWriteType(2);
                this.manager.writeCharacteristic(this.manager.securityTokenChar);
            }
            else {
                Log.i("TGBleManager", "setSecurityToken: withOut RESPONSE");
                this.manager.securityTokenChar.setValue(tokenPacket);
                this.manager.securityTokenChar.setWriteType(1);
                this.manager.writeCharacteristic(this.manager.securityTokenChar);
            }
            // The write must be confirmed before the token is read back; a failed wait ends the
            // bond with TGbondResultErrorWriteFail and no read is made.
            this.manager.writeConfirmed = this.manager.waitUnlessAborted(6000, 50);
            if (!this.manager.writeConfirmed) {
                if (TGBleManager.debugLogging) {
                    Log.d("TGBleManager", "bond thread: TGbondResultErrorWriteFail");
                }
                bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorWriteFail;
            }
            else {
                this.manager.readCharacteristic(this.manager.securityTokenChar);
                this.manager.tokenValid = this.manager.waitUnlessAborted(6000, 50);
                if (!this.manager.tokenValid) {
                    if (TGBleManager.debugLogging) {
                        Log.d("TGBleManager", "bond thread: TGbondResultErrorReadBackTimeOut");
                    }
                    bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorReadBackTimeOut;
                }
                else if ((int)this.manager.handshakeBuffer[19] == 1) {
                    // readBackState 1 is the only state that leaves profileFlag untouched. State 0
                    // also raises the re-initialized event and resets the last records.
                    if (this.manager.readBackState != 1) {
                        TGBleManager.profileFlag = true;
                    }
                    bondResult = TGBleManagerCallback.TGbondResult.TGbondResultTokenAccepted;
                    if (this.manager.readBackState == 0) {
                        this.manager.exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleReInitializedNeedAlarmAndGoalCheck;
                        // If neither an alarm nor a goal was ever sent, nothing is reported. A
                        // sent alarm with bit 0 of alarmRepeat set only clears alarmSentOnce; any
                        // other case reports TGBleReInitializedNeedAlarmAndGoalCheck.
                        if (this.manager.configProfile.alarmSentOnce || this.manager.configProfile.goalDurationSentOnce) {
                            if (this.manager.configProfile.alarmSentOnce && (this.manager.configProfile.alarmRepeat & 0x1) == 0x1) {
                                this.manager.configProfile.setAlarmSentOnce(false);
                            }
                            else {
                                if (this.manager.handler != null) {
                                    this.manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, (Object)this.manager.exceptionEvent).sendToTarget();
                                }
                                if (this.manager.callback != null) {
                                    this.manager.callback.exceptionMessage(this.manager.exceptionEvent.getCode());
                                }
                            }
                        }
                        this.manager.configProfile.resetLastRecords(System.currentTimeMillis());
                    }
                    if (this.manager.configProfile.perpherialId != null && TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "-----Peripheral was bound to: " + this.manager.configProfile.perpherialId);
                    }
                    // The address, serial number and token are saved together, so a later
                    // ConnectTask can compare perpherialId with the device address.
                    this.manager.configProfile.setPerpherialId(this.manager.bluetoothDevice.getAddress());
                    this.manager.configProfile.setBondSerialNumber(TGBleManager.serialNumber);
                    this.manager.configProfile.setBondToken(this.token);
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "-----Peripherial Now bound to: " + this.manager.configProfile.perpherialId);
                    }
                    // 12 marks the bonded link; the battery, current-count and erase tasks act
                    // only on this value.
                    this.manager.connectionState = 12;
                    this.manager.connectEvent = TGBleManager.TGConnectEvent.Connect_Event_Bonded;
                    if (this.manager.handler != null) {
                        // Message 111 with arg1 4 carries the accepted token; every result also
                        // goes out as message 111 with arg1 3 further down.
                        this.manager.handler.obtainMessage(111, 4, 0, (Object)this.token).sendToTarget();
                    }
                }
                else if ((this.manager.handshakeBuffer[19] & 0xFF) == 0xFE) {
                    // exceptionEvent is shared manager state, so this choice depends on whatever
                    // set it last, such as an earlier accepted bond with readBackState 0.
                    if (!this.manager.exceptionEvent.equals(TGBleManagerCallback.TGBleExceptionEvent.TGBleReInitializedNeedAlarmAndGoalCheck)) {
                        if (TGBleManager.debugLogging) {
                            Log.d("TGBleManager", "bond thread: TGbondResultErrorTargetIsAlreadyBonded");
                        }
                        bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorTargetIsAlreadyBonded;
                    }
                    else {
                        if (TGBleManager.debugLogging) {
                            Log.d("TGBleManager", "bond thread: TGbondResultErrorBadTokenFormat");
                        }
                        bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorBadTokenFormat;
                    }
                }
                else if ((this.manager.handshakeBuffer[19] & 0xFF) == 0xFF) {
                    if (TGBleManager.debugLogging) {
                        Log.d("TGBleManager", "bond thread: TGbondResultErrorBondedNoMatch");
                    }
                    bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorBondedNoMatch;
                }
                else {
                    if (TGBleManager.debugLogging) {
                        Log.d("TGBleManager", "bond thread: TGbondResultErrorReadBackTimeOut");
                    }
                    bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorReadBackTimeOut;
                }
            }
        }
        else {
            Log.e("TGBleManager", "bond thread: TGbondResultErrorNoConnection ");
            bondResult = TGBleManagerCallback.TGbondResult.TGbondResultErrorNoConnection;
        }
        // The busy status is freed before the result is sent, so handler and callback see the
        // manager free when the bond result arrives.
        this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        if (this.manager.handler != null) {
            this.manager.handler.obtainMessage(111, 3, 0, (Object)bondResult).sendToTarget();
        }
        if (this.manager.callback != null) {
            this.manager.callback.bleDidBond(bondResult.getCode());
        }
        if (TGBleManager.debugLogging) {
            Log.d("TGBleManager", "bond thread end");
        }
        return "bond";
    }
}
