package com.obrozo.ble;

/**
 * Codes passed to TGBleManagerCallback.exceptionMessage through getCode(), not ordinal(). They are
 * grouped by hundreds (0-8, 101-107, 201-202, 301-304), so ordinal and code differ from the second
 * group on.
 */
public enum TGBleManagerCallback$TGBleExceptionEvent
{
	    TGBleUnexpectedEvent                (0),
	    TGBleTestingEvent                   (1),
	    TGBleUserAgeHasBecomeNegative_BirthDateIsNOTcorrect(2),
	    TGBleUserAgeIsTooLarge_BirthDateIsNOTcorrect(3),
	    TGBleUserBirthDateRejected_AgeOutOfRange  (4),
	    TGBleFailedOperationInProgress      (5),
	    TGBleStepGoalRejected_OutOfRange    (6),
	    TGBleCurrentCountTimedOut           (7),
	    TGBleDepricatedMethodIsUsed         (8),

	    TGBleConfigurationModeCanNotBeChanged (101),
	    TGBleFailedSecurityNotInplace       (102),
	    TGBleConnectFailedSuspectKeyMismatch(103),
	    TGBleConnectionFail                 (104),
	    TGBleBluetoothModuleError           (105),
	    TGBleFailedOtherOperationInProgress (106),
	    TGBleCurrentCountRequestTimedOut    (107),

	    TGBleAlgorithmInitialzeFailed       (201),
	    TGBleHistoryCorruptErased           (202),

	    TGBleReInitializedNeedAlarmAndGoalCheck (301),
	    TGBleNonRepeatingAlarmMayBeStaleCheckAlarmConfiguration (302),
	    TGBlePossilbleResetDetect           (303),
	    TGBleNewConnectionEstablished       (304);
	    private int code;
	    TGBleManagerCallback$TGBleExceptionEvent(int code){
	        this.code=code;
	    }
	    public final int getCode(){
	        return code;
	    }
}
