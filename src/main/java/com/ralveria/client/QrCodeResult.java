package com.ralveria.client;

/**
 * A QR code the platform issued for binding this device: its image and the nonce it stands for.
 */
public class QrCodeResult {
    /**
     * Filled once in qrCode() and not changed after being published.
     */
    public String qrCodeUrl;
    public String nonce;
}
