package com.talberel.service.module;

/**
 * 
 *Description: 地图listView Map 数据同步
 */
public interface IMapDataChanged {
    /**
     * Type 1 means list data, 2 means location and 3 means refresh complete. Implementers ignore
     * codes they don't handle.
     */
    void onDataChanged(int type);
}
