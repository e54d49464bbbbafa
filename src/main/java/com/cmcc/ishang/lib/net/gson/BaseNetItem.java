/*
 * Holds a status and reason for network items; subclasses decide validity and copying.
 */
package com.cmcc.ishang.lib.net.gson;

public abstract class BaseNetItem {
    public String status = "UNSET";
    public String reason = "";

    abstract public boolean isValueData(BaseNetItem ni);

    abstract public void setValue(BaseNetItem ni);

}
