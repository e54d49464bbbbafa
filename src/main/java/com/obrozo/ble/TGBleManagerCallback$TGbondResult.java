package com.obrozo.ble;

/**
 * Declaration order does not follow the codes: TGbondResultError is listed first but has code 1,
 * and an accepted token is 0. Compare by getCode(), never by ordinal().
 */
public enum TGBleManagerCallback$TGbondResult
{
	    TGbondResultError                   (0x01),
	    TGbondResultTokenAccepted           (0x00),
	    TGbondResultErrorBondedNoMatch      (0x02),
	    TGbondResultErrorBadTokenFormat     (0x03),
	    TGbondResultErrorTimeOut            (0x04),
	    TGbondResultErrorNoConnection       (0x05),
	    TGbondResultErrorReadTimeOut        (0x06),
	    TGbondResultErrorReadBackTimeOut    (0x07),
	    TGbondResultErrorWriteFail          (0x08),
	    TGbondResultErrorTargetIsAlreadyBonded (0x09),
	    TGbondAppErrorNoPotentialBondDelegate (0x0A),
	    TGbondResultTokenReleased           (0x0B),
	    TGbondResultErrorUnSupportedHardware (0x0C),
	    TGbondResultErrorTargetHasWrongSN    (0x0D),
	    TGbondResultErrorPairingRejected     (0x0E),
	    TGbondResultErrorSecurityMismatch    (0x0F);

	    private int code;
	    TGBleManagerCallback$TGbondResult(int code) {
	        this.code = code;
	    }
	    public final int getCode(){
	        return code;
	    }
}
