/*
 * Writes two rows for show 12 through greenDAO on Robolectric's application database and reads
 * them back. insertOrReplace with the same key replaces the first row, so one row with the later
 * data and time remains.
 */
package com.evberen.base.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchListDaoTest {

    @Test
    public void rowIsWrittenOncePerShowAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "watchlist-db");
        DaoMaster master = new DaoMaster(helper.getWritableDb());
        UserWatchListEntity2Dao writer = master.newSession().getUserWatchListEntity2Dao();

        writer.insertOrReplace(new UserWatchListEntity2(12L, "u1", "{\"id\":\"e1\"}", 1000L));
        writer.insertOrReplace(new UserWatchListEntity2(12L, "u1", "{\"id\":\"e2\"}", 2000L));

        // A session without an identity scope reads the rows back from the database.
        UserWatchListEntity2Dao dao = master.newSession(IdentityScopeType.None).getUserWatchListEntity2Dao();

        // One row, not two: the second write replaced the first.
        assertEquals(1, dao.count());
        UserWatchListEntity2 row = dao.queryBuilder()
                .where(UserWatchListEntity2Dao.Properties.tvshowId.eq(12L))
                .orderDesc(UserWatchListEntity2Dao.Properties.insertTime).unique();
        assertEquals("{\"id\":\"e2\"}", row.getPlayerData());
        assertEquals(Long.valueOf(2000L), row.getInsertTime());
        assertEquals("u1", row.getUserId());
        // Closes the database the helper opened for this test.
        helper.close();
    }
}
