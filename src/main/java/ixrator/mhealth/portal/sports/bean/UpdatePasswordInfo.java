/*
 * A two-field holder for a server reply, read as a status plus a reason.
 */
package ixrator.mhealth.portal.sports.bean;

/**
 * 服务器的应答：status为"SUCCESS"时成功，否则reason为原因
 */
public class UpdatePasswordInfo {
    public String status;
    public String reason;
}
