/*
 * Adds an account column to the base entity, set at creation from buildAccountIdentity, which
 * returns null here, and makes each subclass report its own primary-key value and column name.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import com.cmcc.healthcare.android.independence.app.db.Column;

/**
 * 带账户标识字段的实体抽象类
 * 
 */
public abstract class AbstractUserSpecEntity extends AbstractEntity {
    public static final String ACCOUNT_IDENTITY_COLUMN="account_identity";
    
    @Column
    public String accountIdentity=buildAccountIdentity();
    
    public static String buildAccountIdentity(){
        return null;
    }  
    
    protected AbstractUserSpecEntity() {
    }
    
    /**
     * 返回主键字段值
     * @return
     */
    public abstract Object getId();
    
    /**
     * 返回主键列名。
     */
    public abstract String getIdColumnName();


}
