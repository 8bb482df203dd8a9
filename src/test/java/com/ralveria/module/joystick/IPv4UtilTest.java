package com.ralveria.module.joystick;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IPv4UtilTest {
    @Test
    public void ipToIntPacksTheFourBytes() {
        // 192, 168, 1, 10 become bytes C0 A8 01 0A.
        assertEquals(0xC0A8010A, IPv4Util.ipToInt("192.168.1.10"));
        assertEquals(0x7F000001, IPv4Util.ipToInt(" 127.0.0.1 "));
        assertEquals(-1, IPv4Util.ipToInt("255.255.255.255"));
    }
}
