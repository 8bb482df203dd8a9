package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GamePadManagerTest {
    @Test
    public void partitionsGoClockwiseFromUpRightAroundADeadZone() {
        float[] xy = {0, 0, 0.5f, -0.5f, 0.6f, -0.6f, 1, 0.2f, 1, 1, 0.2f, 1, -0.6f, 0.6f, -1, 0, -1, -1, 0, -0.6f};
        StringBuilder partitions = new StringBuilder();
        for (int i = 0; i < xy.length; i += 2) {
            partitions.append(GamePadManager.getPartition(xy[i], xy[i + 1]));
        }
        assertEquals("0012345678", partitions.toString());
    }
}
