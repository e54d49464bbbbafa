/*
 * Message codes that BaseFragment.messagesManager maps to toasts; any other value shows nothing.
 */
package ixrator.mhealth.portal.sports.common;

public class Constants {
    public static final int MESSAGE_CROP_FAILED = 101;
    public static final int MESSAGE_UPDATED_VERSION = 102;
    public static final int MESSAGE_SERVER_EXCEPTION = 103;
    public static final int MESSAGE_AVARAR_SET_SUCCESS = 104;
}
