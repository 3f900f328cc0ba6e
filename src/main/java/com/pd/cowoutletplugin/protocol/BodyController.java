/*
 * Turns raw response frames into results and builds outgoing frames for on/off switching and
 * server setting, all through ProtocolEntity. Parsing methods load the frame from offset 0 with
 * ProtocolEntity.setBytes or ProtocolUtils.reverseProtocol. The checking ones read the body only
 * when the frame's command equals cmd.num(). Build methods change the entity passed in, in place:
 * they set the command and body, then compute the checksum last so it covers the final bytes. The
 * returned array comes from that same entity.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.cowoutletplugin.entity.Cmd;
import com.pd.cowoutletplugin.entity.OperateOnOffResult;
import com.pd.cowoutletplugin.entity.OperateResult;
import com.pd.plugin.jlm.util.DataHelper;

public class BodyController
{

    private static BodyController instance;

    private BodyController()
    {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BodyController getInstance()
    {
        if (instance == null)
        {
            instance = new BodyController();
        }
        return instance;
    }

    public CsTimerEntity[] analyzeCsTimers(byte[] data, Cmd cmd)
    {
        ProtocolEntity protocolEntity = ProtocolUtils.reverseProtocol(data);
        if (protocolEntity.getCmd() == cmd.num())
        {
            return ProtocolBodyUtils
                    .analyzeCmdRTimer(protocolEntity.getBody());
        }
        // A frame carrying any other command gives null rather than an empty array, so callers
        // must check for null.
        return null;
    }

    public ProtocolEntity analyzeCmdOnOff(byte[] data, Cmd cmd)
    {
        OperateOnOffResult result = new OperateOnOffResult();
        ProtocolEntity entity = new ProtocolEntity();
        entity.setBytes(data, 0);
        return entity;
    }

    public boolean analyzeTestCmdOnOff(byte[] data, Cmd cmd)
    {
        boolean result = false;
        ProtocolEntity entity = new ProtocolEntity();
        entity.setBytes(data, 0);
        if (entity.getCmd() == cmd.num())
        {
            byte[] body = entity.getBody();
            int onoff = DataHelper.bytesToInt(body, 0);
            boolean[] onoffStates = ProtocolBodyUtils.analyzeOnOff16Stat(onoff);
            // Only the first of the 16 decoded channel states is returned; a frame with a
            // different command gives false.
            result = onoffStates[0];
        }
        return result;
    }

    public byte[] buildDefaultOnOff(ProtocolEntity entity, int state,
                                    Cmd cmd, byte app)
    {
        // Channel number 0 is used here, whereas buildOnOff takes the channel number from the
        // caller.
        int onoff = ProtocolBodyUtils.buildOnOffBody(0, state);
        entity.setFlag((byte) 0x01);
        // Turns the received frame into a reply: the sender's MAC becomes the destination and the
        // source is set to a fixed value.
        entity.setDestMac(entity.getSrcMac());
        entity.setSrcMac("8600000000000");
        entity.setCmd(cmd);
        entity.setType(app);
        entity.setBody(DataHelper.intToBytes(onoff));
        entity.setChecksum(ProtocolEntity.countCheckSum(entity.getBytes()));
        return entity.getBytes();
    }

    public byte[] buildOnOff(ProtocolEntity entity, int number,
                             int state, Cmd cmd)
    {
        int onoff = ProtocolBodyUtils.buildOnOffBody(number, state);
        entity.setCmd(cmd);
        entity.setBody(DataHelper.intToBytes(onoff));
        // The checksum goes last, over the frame with the new command and body.
        entity.setChecksum(ProtocolEntity.countCheckSum(entity.getBytes()));
        return entity.getBytes();
    }

    public byte[] buildSetServer(ProtocolEntity entity, CmdSetServer server, Cmd cmd)
    {
        entity.setCmd(cmd);
        entity.setBody(server.getBytes());
        entity.setChecksum(ProtocolEntity.countCheckSum(entity.getBytes()));
        return entity.getBytes();
    }

    public OperateResult analyzeCommonResult(byte[] data, int operate, Cmd cmd)
    {
        ProtocolEntity protocolEntity = new ProtocolEntity();
        OperateResult result = new OperateResult();
        result.operate = operate;
        protocolEntity.setBytes(data, 0);
        if (cmd.num() == protocolEntity.getCmd())
        {
            byte[] body = protocolEntity.getBody();
            int ret = DataHelper.bytesToInt(body, 0);
            result.result = ret;
            // Any non-negative code counts as success. For example, ret 0 gives success true, and
            // ret -1 gives success false with result -1. With a mismatched command, result and
            // success keep whatever values a new OperateResult starts with.
            if (ret >= 0)
            {
                result.success = true;
            }
        }
        return result;
    }
}
