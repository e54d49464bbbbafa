package com.cmcc.healthcare.android.independence.app.entity;

import com.cmcc.healthcare.android.independence.app.db.Table;

/**
 * 病史（本地表 medical_history）
 */
@Table("medical_history")
public class MedicalHistory extends AbstractEntity {
}
