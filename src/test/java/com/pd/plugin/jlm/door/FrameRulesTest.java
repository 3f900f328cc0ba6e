/*
 * Checks, in both copies of the frame stack, com.pd.plugin.jlm and com.pd.cowoutletplugin, how
 * request frames are built and how door frames are parsed. The frames are written as spaced hex
 * strings. hex() turns a string into bytes, and parse() overwrites the last byte with sum() before
 * parsing. The assertions show the layout: byte 0 is the total length, byte 4 the type, byte 5 the
 * command and byte 6 the flags. Next come an 8-byte source and an 8-byte destination, the check
 * code D5 AC, the body and a one-byte checksum. Error bodies are read as ints and mapped to texts
 * by ErrorCodeInfo.
 */
package com.pd.plugin.jlm.door;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pd.R;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.jlm.AppHost;
import com.pd.plugin.jlm.protocol.CmdControlEntity;
import com.pd.plugin.jlm.protocol.CmdStatusEntity;
import com.pd.plugin.jlm.protocol.ErrorCodeInfo;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.protocol.ProtocolUtils;
import com.pd.plugin.jlm.util.DataHelper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame as the app builds and parses it, and the door's error codes. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * PHONE is the phone id 8613812345678 padded to 8 bytes, and DOOR is the MAC ACCF236686F4
     * after two zero bytes.
     */
    private static final String PHONE = "00 08 61 38 12 34 56 78";
    private static final String DOOR = "00 00 AC CF 23 66 86 F4";

    @Test
    public void requestsAreBuiltByteForByte() {
        com.pd.cowoutletplugin.protocol.ProtocolEntity status = com.pd.cowoutletplugin.util.ProtocolUtils
                .getEntityByCmdStatus("8613812345678", "ACCF236686F4");
        // 0x1A = 26 bytes: 7 header bytes, the phone as source, the door as destination and the
        // check code, with no body. The checksum D6 is written out rather than computed.
        assertArrayEquals(hex("1A 00 01 05 FF 02 01" + PHONE + DOOR + "D5 AC D6"), status.getBytes());

        // The bind frame's body is the phone id, and the number is set on AppEngine before the
        // frame is built.
        com.pd.engine.AppEngine.setPhoneNum("+86-13812345678");
        ProtocolEntity bind = ProtocolUtils.getEntityByLock("127.0.0.2", "8613812345678", "AC:CF:23:66:86:F4", true);
        // 0x22 = 34 bytes. The trailing 00 is a placeholder for the checksum at index 33, which
        // sum fills in.
        byte[] expected = hex("22 00 01 05 FF 04 01" + PHONE + DOOR + "D5 AC" + PHONE + "00");
        expected[33] = sum(expected);
        assertArrayEquals(expected, bind.getBytes());
        ProtocolEntity unbind = ProtocolUtils.getEntityByLock("127.0.0.2", "8613812345678", "AC:CF:23:66:86:F4", false);
        assertArrayEquals(new byte[8], unbind.getBody());

        CmdControlEntity up = new CmdControlEntity();
        // -15 is 0xFFFFFFF1, written least significant byte first as F1 FF FF FF.
        up.setControl(-15);
        assertArrayEquals(hex("F1 FF FF FF"), up.getBytes());
    }

    @Test
    public void aDoorsFrameGivesTheFieldsTheScreensRead() {
        // a bound door's status: locked, door closed
        ProtocolEntity status = parse("1E 00 01 05 04 02 08" + DOOR + PHONE + "D5 AC 03 01 00 00 00");
        // In a door's frame the door is the source and the phone the destination, the reverse of
        // the request. Flag 0x08 sets only the bound flag.
        assertEquals(4, status.getType());
        assertEquals(2, status.getCmd());
        assertTrue(status.getFlagIsBound());
        assertFalse(status.getFlagIsError());
        assertFalse(status.getFlagIsUsed());
        assertEquals("AC:CF:23:66:86:F4", StringUtils.formatMac(status.getSrcMac()));
        assertEquals("8613812345678", status.getDestMac());
        CmdStatusEntity state = new CmdStatusEntity();
        state.setBytes(status.getBody(), 0);
        assertEquals(3, state.getLock_status());
        assertEquals(1, state.getDoor_status());
        byte[] frame = hex("1E 00 01 05 04 02 08" + DOOR + PHONE + "D5 AC 03 01 00 00 00");
        // Index 29 is the last of the 0x1E = 30 bytes.
        frame[29] = sum(frame);
        assertEquals(frame[29], status.getChecksum());

        // the list's copy of the stack reads the same frame alike
        com.pd.cowoutletplugin.protocol.ProtocolEntity listSide = new com.pd.cowoutletplugin.protocol.ProtocolEntity();
        listSide.setBytes(frame, 0);
        assertEquals(4, listSide.getType());
        assertTrue(listSide.getFlagIsBound());
        // The list's copy gives the MAC without colons; the jlm copy needs formatMac to add them.
        assertEquals("ACCF236686F4", listSide.getSrcMac());

        // the frame further on in a buffer reads the same; a wrong checksum leaves no body
        byte[] later = new byte[frame.length + 3];
        // Three junk bytes, one of them 0x55, come before the frame, and offset 3 skips them.
        later[1] = 0x55;
        System.arraycopy(frame, 0, later, 3, frame.length);
        ProtocolEntity inBuffer = new ProtocolEntity();
        inBuffer.setBytes(later, 3);
        assertArrayEquals(status.getBody(), inBuffer.getBody());
        // Raising the checksum by one is enough to make parsing leave the body null.
        frame[29]++;
        ProtocolEntity corrupted = new ProtocolEntity();
        corrupted.setBytes(frame, 0);
        assertNull(corrupted.getBody());

        // a MAC whose first digit is 0 keeps it, in both copies; only the padding goes
        ProtocolEntity zero = parse("1E 00 01 05 04 02 00 00 00 0C CF 23 66 86 F4" + PHONE + "D5 AC 00 01 00 00 00");
        assertEquals("0C:CF:23:66:86:F4", StringUtils.formatMac(zero.getSrcMac()));
        assertEquals("8613812345678", zero.getDestMac());
        listSide.setBytes(zero.getBytes(), 0);
        assertEquals("0CCF236686F4", listSide.getSrcMac());

        // whom a door is bound to: its phone id, or zeros for nobody
        ProtocolEntity bound = parse("22 00 01 05 04 04 08" + DOOR + PHONE + "D5 AC" + PHONE + "00");
        // The bound phone id reads as "8613812345678", while nine zero bytes read as sixteen
        // zeros.
        assertEquals("8613812345678", com.pd.plugin.jlm.protocol.ProtocolBodyUtils.analyzeMac(bound.getBody(), 0));
        ProtocolEntity free = parse("22 00 01 05 04 04 00" + DOOR + PHONE + "D5 AC 00 00 00 00 00 00 00 00 00");
        assertEquals("0000000000000000", com.pd.plugin.jlm.protocol.ProtocolBodyUtils.analyzeMac(free.getBody(), 0));

        // a frame without the check code carries no body
        ProtocolEntity foreign = parse("1E 00 01 05 04 02 00" + DOOR + PHONE + "12 34 00 01 00 00 00");
        assertNull(foreign.getBody());
    }

    @Test
    public void errorFramesAndCodes() {
        Context context = AppHost.app();
        // Flag 0x02 marks an error. The body EB D8 FF FF, read least significant byte first, is
        // 0xFFFFD8EB = -10005, which the test expects to be ERR_DEVICE_OFFLINE.
        ProtocolEntity offline = parse("1E 00 01 05 04 01 02" + DOOR + PHONE + "D5 AC EB D8 FF FF 00");
        assertTrue(offline.getFlagIsError());
        int code = DataHelper.bytesToInt(offline.getBody(), 0);
        assertEquals(ErrorCodeInfo.ERR_DEVICE_OFFLINE, code);
        assertEquals(context.getString(R.string.error_offline), ErrorCodeInfo.getError(context, code));

        // each code a door or the relay sends has its own text, in both copies of the stack
        Set<String> texts = new HashSet<>();
        // There are eleven codes from -10010 to -10000 inclusive. A set size of 11 means no two
        // codes share a text.
        for (int c = -10010; c <= -10000; c++) {
            String text = ErrorCodeInfo.getError(context, c);
            assertFalse(text.isEmpty());
            texts.add(text);
            assertEquals(text, com.pd.cowoutletplugin.protocol.ErrorCodeInfo.getError(context, c));
        }
        assertEquals(11, texts.size());
        // a code without a text of its own: the unknown error
        assertEquals(context.getString(R.string.unknown), ErrorCodeInfo.getError(context, ErrorCodeInfo.ERR_TEST_MODEL));
    }

    /**
     * The hex strings passed in end with a placeholder byte, which the computed checksum replaces.
     */
    private static ProtocolEntity parse(String hex) {
        byte[] frame = hex(hex);
        frame[frame.length - 1] = sum(frame);
        ProtocolEntity pe = new ProtocolEntity();
        pe.setBytes(frame, 0);
        return pe;
    }

    /** The checksum: the sum of every byte but the last, modulo 256. */
    private static byte sum(byte[] frame) {
        int s = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            s += frame[i] & 0xff;
        }
        return (byte) s;
    }

    private static byte[] hex(String s) {
        // Spaces only help reading, because every part is joined again. "0100 08" still gives 01
        // 00 08, and an odd final digit is dropped.
        String[] parts = s.trim().replace("D5 AC", " D5 AC ").trim().split("\\s+");
        StringBuilder all = new StringBuilder();
        for (String p : parts) {
            all.append(p);
        }
        byte[] b = new byte[all.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(all.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
