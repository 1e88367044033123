/*
 * Groups public string fields that each start empty, so reads give "" instead of null until code
 * assigns a value. Sizes, weight, sort weight and flags are all stored as text.
 */
package cn.com.dorvotro.logistics.entity;

import java.io.Serializable;

/**
 * 车型实体
 *
 */
public class CdsCarTypeInfo implements Serializable {
    private static final long serialVersionUID = -3026640381217847237L;
    public String NAME = "";
    public String CREATE_TIME = "";
    public String REMARKS = "";
    public String HEIGHT = "";
    public String IS_DELETE = "";
    public String UPDATE_TIME = "";
    public String WIDTH = "";
    public String ICON = "";
    public String SORT = "";// 权重
    public String WEIGHT = "";
    public String VOLUMN = "";
    public String WEIGHT_UNIT = "";
    public String BRAND = "";
    public String LENGTH = "";
    public String IS_FORBID = "";
    public String CAR_TYPE_ID = "";
}
