/*
 * Forwards device operation results to the event bus held by BusProvider, so subscribers receive
 * them without a direct reference to the code that produced them.
 */
package com.pd.cowoutletplugin.util;

import com.pd.util.BusProvider;
import com.pd.cowoutletplugin.entity.OperateResult;
import com.pd.cowoutletplugin.protocol.CmdRConfigEntity;
import com.pd.cowoutletplugin.protocol.CsTimerEntity;
import com.pd.cowoutletplugin.protocol.ProtocolEntity;

/**
 * 自定义Event消息分发工具类
 * 
 */
public class DispatcherUtils
{
    /**
     * 设备操作结果分发
     * @param protocolEntity
     */
    public static void postSingleDeviceEvent(ProtocolEntity protocolEntity)
    {
        // Every post goes through the single instance from BusProvider, so all subscribers
        // registered on it share one delivery path.
        BusProvider.getInstance().post(protocolEntity);
    }

    /**
     * 无线插座获取配置信息分发
     * @param entity
     * @param configEntity
     */
    public static void postDeviceConfigEvent(ProtocolEntity entity, CmdRConfigEntity configEntity)
    {
        BusProvider.getInstance().post(null);
    }

    public static void postDeviceClockListEvent(ProtocolEntity entity, CsTimerEntity[] clockEntities)
    {
        BusProvider.getInstance().post(null);
    }

    public static void postCommonOperateResult(OperateResult result)
    {
        BusProvider.getInstance().post(null);
    }

}
