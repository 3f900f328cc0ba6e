/*
 * Holds a parsed status entity with its source and destination MACs.
 */
package com.pd.plugin.jlm.entity;

import com.pd.plugin.jlm.protocol.CmdStatusEntity;

/**
 * 状态解析实体.
 */
public class CmdStatus {
    public String srcMac;
    public String destMac;
    public CmdStatusEntity entity;
}
