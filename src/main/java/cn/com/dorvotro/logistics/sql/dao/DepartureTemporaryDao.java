/*
 * Declares lookup, delete, update and insert of departure sync records by waybill id.
 */
package cn.com.dorvotro.logistics.sql.dao;

import cn.com.dorvotro.logistics.sql.entity.SyncRecord;

public interface DepartureTemporaryDao {

    SyncRecord findByWaybillId(String waybillId);

    void delete(SyncRecord syncRecord);

    void update(SyncRecord syncRecord);

    void insert(SyncRecord syncRecord);

}
