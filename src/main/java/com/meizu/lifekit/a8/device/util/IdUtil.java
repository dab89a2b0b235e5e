/*
 * Splits a 64-bit compound id back into its provider number and its provider-side id.
 */
package com.meizu.lifekit.a8.device.util;

/**
 * 在线曲库的复合 id: 高 16 位是内容提供方(cp)的编号, 低 48 位是该内容在提供方那里的 id。
 * 例: cp 2 的歌曲 1001 的复合 id 为 (2L << 48) | 1001。
 */
public class IdUtil {
    private static final int CP_SHIFT = 48;
    /**
     * This has the low 48 bits set and the top 16 bits clear.
     */
    private static final long ENTITY_MASK = (1L << CP_SHIFT) - 1;

    public static CompoundId decode(long id) {
        // >>> shifts in zeros, so an id with its top bit set still gives a cp from 0 to 65535. For
        // example, -1 gives cp 65535 and an entity id of 2^48 - 1.
        return new CompoundId((int) (id >>> CP_SHIFT), id & ENTITY_MASK);
    }

    public static class CompoundId {
        private final int mCpId;
        private final long mCpEntityId;

        CompoundId(int cpId, long cpEntityId) {
            mCpId = cpId;
            mCpEntityId = cpEntityId;
        }

        public int getCpId() {
            return mCpId;
        }

        public long getCpEntityId() {
            return mCpEntityId;
        }
    }
}
