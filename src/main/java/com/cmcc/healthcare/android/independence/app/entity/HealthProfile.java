package com.cmcc.healthcare.android.independence.app.entity;

import com.cmcc.healthcare.android.independence.app.db.Table;

/**
 * 健康档案（本地表 health_profile）
 */
@Table("health_profile")
public class HealthProfile extends AbstractEntity {
}
