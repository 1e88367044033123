/*
 * Declares lookup, delete, insert and update of fee records by waybill id.
 */
package cn.com.dorvotro.logistics.sql.dao;

import cn.com.dorvotro.logistics.sql.entity.FeeRecord;

public interface SignForTemporaryDao {

    FeeRecord findByWaybillId(String waybillId);

    void delete(FeeRecord fee);

    void insert(FeeRecord fee);

    void update(FeeRecord fee);
}
