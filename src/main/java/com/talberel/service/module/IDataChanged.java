package com.talberel.service.module;

/**
 * 
 *Description: 地图listView Map 数据同步
 */
public interface IDataChanged {
    /**
     * Variant without a type. Map and list pages use IMapDataChanged instead.
     */
    void onDataChanged();
}
