/*
 * Returns FileDAO's stored maximum sq as is. Once it reaches 127, it clears the stored values and
 * returns 1, and it stays 0 if the fetch fails.
 */
package com.branoro.im.sdk.util;

import com.branoro.im.sdk.database.FileDAO;

import java.sql.SQLException;

public class SqGenerator {

    /**
     * Synchronized on the class so concurrent calls cannot interleave the fetch and the clear.
     */
    public synchronized static int nextSq() {
        int sq = 0;
        try {
            sq = FileDAO.fetchMaxSq();
            if (sq >= 127) {
                FileDAO.clearSq();
                sq = 1;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sq;
    }

}
