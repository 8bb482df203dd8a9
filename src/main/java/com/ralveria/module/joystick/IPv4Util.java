package com.ralveria.module.joystick;

public class IPv4Util {
    /** "a.b.c.d" as the int a<<24 | b<<16 | c<<8 | d. */
    public static int ipToInt(String ip) {
        String[] parts = ip.trim().split("\\.");
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (Integer.parseInt(parts[i]) & 0xFF);
        }
        return value;
    }
}
