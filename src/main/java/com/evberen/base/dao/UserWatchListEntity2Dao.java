/*
 * Maps UserWatchListEntity2 objects to rows of USER_WATCH_LIST_ENTITY2 for greenDAO. Each
 * Properties ordinal is also the field's column position in createTable and its cursor offset in
 * readEntity; plus one, it is the field's bind index in bindValues. updateKeyAfterInsert copies
 * the SQLite row id into tvshowId. Changing a column means changing all of these together.
 */
package com.evberen.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserWatchListEntity2Dao extends AbstractDao<UserWatchListEntity2, Long> {
    public static final String TABLENAME = "USER_WATCH_LIST_ENTITY2";

    public static class Properties {
        /**
         * The fourth argument, true, marks tvshowId as the primary key, stored in column _id.
         */
        public final static Property tvshowId = new Property(0, Long.class, "tvshowId", true, "_id");
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property playerData = new Property(2, String.class, "playerData", false, "PLAYER_DATA");
        public final static Property insertTime = new Property(3, Long.class, "insertTime", false, "INSERT_TIME");
    }


    public UserWatchListEntity2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the row id and assigns a value when
        // an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WATCH_LIST_ENTITY2\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: tvshowId
                "\"USER_ID\" TEXT," + // 1: userId
                "\"PLAYER_DATA\" TEXT," + // 2: playerData
                "\"INSERT_TIME\" INTEGER);"); // 3: insertTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WATCH_LIST_ENTITY2\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserWatchListEntity2 entity) {
        // Bindings are cleared first because the statement can be reused across entities. A field
        // skipped below for being null then goes in as NULL, not as the previous entity's value.
        stmt.clearBindings();

        // Bind indices are 1-based: tvshowId (ordinal 0) goes to index 1, and insertTime (ordinal
        // 3) goes to index 4.
        Long tvshowId = entity.getTvshowId();
        if (tvshowId != null) {
            stmt.bindLong(1, tvshowId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String playerData = entity.getPlayerData();
        if (playerData != null) {
            stmt.bindString(3, playerData);
        }

        Long insertTime = entity.getInsertTime();
        if (insertTime != null) {
            stmt.bindLong(4, insertTime);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserWatchListEntity2 entity) {
        // Binds exactly as the SQLiteStatement overload does; the two must be kept identical.
        stmt.clearBindings();

        Long tvshowId = entity.getTvshowId();
        if (tvshowId != null) {
            stmt.bindLong(1, tvshowId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String playerData = entity.getPlayerData();
        if (playerData != null) {
            stmt.bindString(3, playerData);
        }

        Long insertTime = entity.getInsertTime();
        if (insertTime != null) {
            stmt.bindLong(4, insertTime);
        }
    }

    @Override
    public Long readKey(Cursor c, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the key is
        // read from column 3.
        return c.isNull(offset + 0) ? null : c.getLong(offset + 0);
    }

    @Override    
    public UserWatchListEntity2 readEntity(Cursor c, int offset) {
        UserWatchListEntity2 entity = new UserWatchListEntity2(
            c.isNull(offset + 0) ? null : c.getLong(offset + 0), // tvshowId
            c.isNull(offset + 1) ? null : c.getString(offset + 1), // userId
            c.isNull(offset + 2) ? null : c.getString(offset + 2), // playerData
            c.isNull(offset + 3) ? null : c.getLong(offset + 3) // insertTime
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(UserWatchListEntity2 entity, long rowId) {
        // Since _id is the row-id alias, the returned row id is the key itself. An entity inserted
        // with a null tvshowId that SQLite stores as row 7 ends up with tvshowId 7.
        entity.setTvshowId(rowId);
        return rowId;
    }

    @Override
    public void readEntity(Cursor c, UserWatchListEntity2 entity, int offset) {
        entity.setTvshowId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        entity.setUserId(c.isNull(offset + 1) ? null : c.getString(offset + 1));
        entity.setPlayerData(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        entity.setInsertTime(c.isNull(offset + 3) ? null : c.getLong(offset + 3));
    }

    @Override
    public Long getKey(UserWatchListEntity2 entity) {
        if (entity != null) {
            return entity.getTvshowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserWatchListEntity2 entity) {
        // Dereferences entity, so it needs a non-null argument, unlike getKey, which returns null
        // for a null entity.
        return entity.getTvshowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
