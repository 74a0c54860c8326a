/*
 * Maps UserWatchListEntity objects to the 25 columns of USER_WATCH_LIST_ENTITY for greenDAO. The
 * Properties ordinals 0 to 24 serve as column positions in createTable and as cursor offsets in
 * both readEntity methods. They are also the bind indices minus one in both bindValues methods, so
 * all five must change in step. The primary key is the userId field in column _id, which
 * updateKeyAfterInsert fills from the SQLite row id. playedPercentage is the only primitive, NOT
 * NULL property; every other field may be null and is stored as NULL.
 */
package com.evberen.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserWatchListEntityDao extends AbstractDao<UserWatchListEntity, Long> {
    public static final String TABLENAME = "USER_WATCH_LIST_ENTITY";

    public static class Properties {
        /**
         * True marks userId as the primary key, held in column _id. The TEXT column ID further
         * down belongs to the separate id property.
         */
        public final static Property userId = new Property(0, Long.class, "userId", true, "_id");
        /**
         * tvshowId (Long, column TVSHOW_ID) and tvShowId below (String, column TV_SHOW_ID) are two
         * distinct columns whose names differ only in letter case.
         */
        public final static Property tvshowId = new Property(1, Long.class, "tvshowId", false, "TVSHOW_ID");
        public final static Property genre = new Property(2, String.class, "genre", false, "GENRE");
        public final static Property description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property channelName = new Property(4, String.class, "channelName", false, "CHANNEL_NAME");
        /**
         * Integer-typed properties such as episodesCount live in INTEGER columns and are bound
         * with bindLong.
         */
        public final static Property episodesCount = new Property(5, Integer.class, "episodesCount", false, "EPISODES_COUNT");
        public final static Property telecastDate = new Property(6, Long.class, "telecastDate", false, "TELECAST_DATE");
        public final static Property code = new Property(7, String.class, "code", false, "CODE");
        public final static Property langCode = new Property(8, String.class, "langCode", false, "LANG_CODE");
        public final static Property id = new Property(9, String.class, "id", false, "ID");
        public final static Property tvShowId = new Property(10, String.class, "tvShowId", false, "TV_SHOW_ID");
        public final static Property tvShowName = new Property(11, String.class, "tvShowName", false, "TV_SHOW_NAME");
        public final static Property seasonId = new Property(12, Integer.class, "seasonId", false, "SEASON_ID");
        public final static Property language = new Property(13, String.class, "language", false, "LANGUAGE");
        public final static Property seasonNumber = new Property(14, Integer.class, "seasonNumber", false, "SEASON_NUMBER");
        public final static Property episodeNumber = new Property(15, Integer.class, "episodeNumber", false, "EPISODE_NUMBER");
        public final static Property dataType = new Property(16, String.class, "dataType", false, "DATA_TYPE");
        public final static Property posterImageUrl = new Property(17, String.class, "posterImageUrl", false, "POSTER_IMAGE_URL");
        public final static Property castingType = new Property(18, String.class, "castingType", false, "CASTING_TYPE");
        public final static Property streamUrl = new Property(19, String.class, "streamUrl", false, "STREAM_URL");
        public final static Property navigatedFrom = new Property(20, String.class, "navigatedFrom", false, "NAVIGATED_FROM");
        public final static Property category = new Property(21, String.class, "category", false, "CATEGORY");
        /**
         * Declared with int.class rather than Integer.class, so its column is created NOT NULL and
         * the bind and read code never treats it as null.
         */
        public final static Property playedPercentage = new Property(22, int.class, "playedPercentage", false, "PLAYED_PERCENTAGE");
        public final static Property playPosition = new Property(23, Long.class, "playPosition", false, "PLAY_POSITION");
        public final static Property sectionName = new Property(24, String.class, "sectionName", false, "SECTION_NAME");
    }


    /**
     * Built by DaoSession with a cloned config that already carries the session's identity scope.
     */
    public UserWatchListEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without IF NOT EXISTS this throws when the table is already there, so DaoMaster passes
        // false only for a new or just-dropped database. _id, being INTEGER PRIMARY KEY, doubles
        // as the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WATCH_LIST_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"TVSHOW_ID\" INTEGER," + // 1: tvshowId
                "\"GENRE\" TEXT," + // 2: genre
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"CHANNEL_NAME\" TEXT," + // 4: channelName
                "\"EPISODES_COUNT\" INTEGER," + // 5: episodesCount
                "\"TELECAST_DATE\" INTEGER," + // 6: telecastDate
                "\"CODE\" TEXT," + // 7: code
                "\"LANG_CODE\" TEXT," + // 8: langCode
                "\"ID\" TEXT," + // 9: id
                "\"TV_SHOW_ID\" TEXT," + // 10: tvShowId
                "\"TV_SHOW_NAME\" TEXT," + // 11: tvShowName
                "\"SEASON_ID\" INTEGER," + // 12: seasonId
                "\"LANGUAGE\" TEXT," + // 13: language
                "\"SEASON_NUMBER\" INTEGER," + // 14: seasonNumber
                "\"EPISODE_NUMBER\" INTEGER," + // 15: episodeNumber
                "\"DATA_TYPE\" TEXT," + // 16: dataType
                "\"POSTER_IMAGE_URL\" TEXT," + // 17: posterImageUrl
                "\"CASTING_TYPE\" TEXT," + // 18: castingType
                "\"STREAM_URL\" TEXT," + // 19: streamUrl
                "\"NAVIGATED_FROM\" TEXT," + // 20: navigatedFrom
                "\"CATEGORY\" TEXT," + // 21: category
                "\"PLAYED_PERCENTAGE\" INTEGER NOT NULL ," + // 22: playedPercentage
                "\"PLAY_POSITION\" INTEGER," + // 23: playPosition
                "\"SECTION_NAME\" TEXT);"); // 24: sectionName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP fails if the table is missing; DevOpenHelper passes true so
        // an upgrade works whichever tables exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WATCH_LIST_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserWatchListEntity entity) {
        // The statement can be reused for several entities, so old bindings are cleared first.
        // Each null field skipped below is then stored as NULL instead of keeping the last
        // entity's value.
        stmt.clearBindings();

        // Each nullable field is read once into a local and bound only if non-null, leaving a
        // cleared slot otherwise.
        Long userId = entity.getUserId();
        if (userId != null) {
            // Field ordinal n binds at index n+1: userId (ordinal 0) binds at 1, and sectionName
            // (ordinal 24) at 25.
            stmt.bindLong(1, userId);
        }

        Long tvshowId = entity.getTvshowId();
        if (tvshowId != null) {
            stmt.bindLong(2, tvshowId);
        }

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(3, genre);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String channelName = entity.getChannelName();
        if (channelName != null) {
            stmt.bindString(5, channelName);
        }

        Integer episodesCount = entity.getEpisodesCount();
        if (episodesCount != null) {
            // The Integer is widened to long, since the statement has no separate int binding.
            stmt.bindLong(6, episodesCount);
        }

        Long telecastDate = entity.getTelecastDate();
        if (telecastDate != null) {
            stmt.bindLong(7, telecastDate);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(8, code);
        }

        String langCode = entity.getLangCode();
        if (langCode != null) {
            stmt.bindString(9, langCode);
        }

        String id = entity.getId();
        if (id != null) {
            // id binds as TEXT at index 10. It is not the primary key, which was bound at index 1
            // from userId.
            stmt.bindString(10, id);
        }

        String tvShowId = entity.getTvShowId();
        if (tvShowId != null) {
            stmt.bindString(11, tvShowId);
        }

        String tvShowName = entity.getTvShowName();
        if (tvShowName != null) {
            stmt.bindString(12, tvShowName);
        }

        Integer seasonId = entity.getSeasonId();
        if (seasonId != null) {
            stmt.bindLong(13, seasonId);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(14, language);
        }

        Integer seasonNumber = entity.getSeasonNumber();
        if (seasonNumber != null) {
            stmt.bindLong(15, seasonNumber);
        }

        Integer episodeNumber = entity.getEpisodeNumber();
        if (episodeNumber != null) {
            stmt.bindLong(16, episodeNumber);
        }

        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(17, dataType);
        }

        String posterImageUrl = entity.getPosterImageUrl();
        if (posterImageUrl != null) {
            stmt.bindString(18, posterImageUrl);
        }

        String castingType = entity.getCastingType();
        if (castingType != null) {
            stmt.bindString(19, castingType);
        }

        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(20, streamUrl);
        }

        String navigatedFrom = entity.getNavigatedFrom();
        if (navigatedFrom != null) {
            stmt.bindString(21, navigatedFrom);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(22, category);
        }
        // Bound without a null check, matching the primitive int property and the NOT NULL column,
        // so every call binds index 23.
        stmt.bindLong(23, entity.getPlayedPercentage());

        Long playPosition = entity.getPlayPosition();
        if (playPosition != null) {
            stmt.bindLong(24, playPosition);
        }

        String sectionName = entity.getSectionName();
        if (sectionName != null) {
            // Index 25 is the last placeholder for the 25 columns; a new column would continue at
            // 26 in both overloads.
            stmt.bindString(25, sectionName);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserWatchListEntity entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement wrapper; a change
        // to one must be repeated in the other.
        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }

        Long tvshowId = entity.getTvshowId();
        if (tvshowId != null) {
            stmt.bindLong(2, tvshowId);
        }

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(3, genre);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String channelName = entity.getChannelName();
        if (channelName != null) {
            stmt.bindString(5, channelName);
        }

        Integer episodesCount = entity.getEpisodesCount();
        if (episodesCount != null) {
            stmt.bindLong(6, episodesCount);
        }

        Long telecastDate = entity.getTelecastDate();
        if (telecastDate != null) {
            stmt.bindLong(7, telecastDate);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(8, code);
        }

        String langCode = entity.getLangCode();
        if (langCode != null) {
            stmt.bindString(9, langCode);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(10, id);
        }

        String tvShowId = entity.getTvShowId();
        if (tvShowId != null) {
            stmt.bindString(11, tvShowId);
        }

        String tvShowName = entity.getTvShowName();
        if (tvShowName != null) {
            stmt.bindString(12, tvShowName);
        }

        Integer seasonId = entity.getSeasonId();
        if (seasonId != null) {
            stmt.bindLong(13, seasonId);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(14, language);
        }

        Integer seasonNumber = entity.getSeasonNumber();
        if (seasonNumber != null) {
            stmt.bindLong(15, seasonNumber);
        }

        Integer episodeNumber = entity.getEpisodeNumber();
        if (episodeNumber != null) {
            stmt.bindLong(16, episodeNumber);
        }

        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(17, dataType);
        }

        String posterImageUrl = entity.getPosterImageUrl();
        if (posterImageUrl != null) {
            stmt.bindString(18, posterImageUrl);
        }

        String castingType = entity.getCastingType();
        if (castingType != null) {
            stmt.bindString(19, castingType);
        }

        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(20, streamUrl);
        }

        String navigatedFrom = entity.getNavigatedFrom();
        if (navigatedFrom != null) {
            stmt.bindString(21, navigatedFrom);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(22, category);
        }
        // playedPercentage is bound unconditionally here too, as in the SQLiteStatement overload.
        stmt.bindLong(23, entity.getPlayedPercentage());

        Long playPosition = entity.getPlayPosition();
        if (playPosition != null) {
            stmt.bindLong(24, playPosition);
        }

        String sectionName = entity.getSectionName();
        if (sectionName != null) {
            stmt.bindString(25, sectionName);
        }
    }

    @Override
    public Long readKey(Cursor c, int offset) {
        // Reads only the key column at offset + 0, which holds _id, without building the entity.
        return c.isNull(offset + 0) ? null : c.getLong(offset + 0);
    }

    @Override    
    public UserWatchListEntity readEntity(Cursor c, int offset) {
        // Cursor column offset + n feeds constructor parameter n, so the arguments must follow the
        // Properties ordinals; with offset 0, offset + 12 is SEASON_ID, read with getInt. Each
        // nullable column is checked with isNull first so NULL comes back as a null field. Only
        // playedPercentage, at offset + 22, is read directly.
        UserWatchListEntity entity = new UserWatchListEntity(
            c.isNull(offset + 0) ? null : c.getLong(offset + 0), // userId
            c.isNull(offset + 1) ? null : c.getLong(offset + 1), // tvshowId
            c.isNull(offset + 2) ? null : c.getString(offset + 2), // genre
            c.isNull(offset + 3) ? null : c.getString(offset + 3), // description
            c.isNull(offset + 4) ? null : c.getString(offset + 4), // channelName
            c.isNull(offset + 5) ? null : c.getInt(offset + 5), // episodesCount
            c.isNull(offset + 6) ? null : c.getLong(offset + 6), // telecastDate
            c.isNull(offset + 7) ? null : c.getString(offset + 7), // code
            c.isNull(offset + 8) ? null : c.getString(offset + 8), // langCode
            c.isNull(offset + 9) ? null : c.getString(offset + 9), // id
            c.isNull(offset + 10) ? null : c.getString(offset + 10), // tvShowId
            c.isNull(offset + 11) ? null : c.getString(offset + 11), // tvShowName
            c.isNull(offset + 12) ? null : c.getInt(offset + 12), // seasonId
            c.isNull(offset + 13) ? null : c.getString(offset + 13), // language
            c.isNull(offset + 14) ? null : c.getInt(offset + 14), // seasonNumber
            c.isNull(offset + 15) ? null : c.getInt(offset + 15), // episodeNumber
            c.isNull(offset + 16) ? null : c.getString(offset + 16), // dataType
            c.isNull(offset + 17) ? null : c.getString(offset + 17), // posterImageUrl
            c.isNull(offset + 18) ? null : c.getString(offset + 18), // castingType
            c.isNull(offset + 19) ? null : c.getString(offset + 19), // streamUrl
            c.isNull(offset + 20) ? null : c.getString(offset + 20), // navigatedFrom
            c.isNull(offset + 21) ? null : c.getString(offset + 21), // category
            c.getInt(offset + 22), // playedPercentage
            c.isNull(offset + 23) ? null : c.getLong(offset + 23), // playPosition
            c.isNull(offset + 24) ? null : c.getString(offset + 24) // sectionName
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(UserWatchListEntity entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the returned row id is the key itself. An entity
        // inserted with a null userId that SQLite stores as row 12 ends up with userId 12.
        entity.setUserId(rowId);
        return rowId;
    }

    @Override
    public void readEntity(Cursor c, UserWatchListEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same column offsets as the
        // constructor-based readEntity; the two must stay aligned.
        entity.setUserId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        entity.setTvshowId(c.isNull(offset + 1) ? null : c.getLong(offset + 1));
        entity.setGenre(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        entity.setDescription(c.isNull(offset + 3) ? null : c.getString(offset + 3));
        entity.setChannelName(c.isNull(offset + 4) ? null : c.getString(offset + 4));
        entity.setEpisodesCount(c.isNull(offset + 5) ? null : c.getInt(offset + 5));
        entity.setTelecastDate(c.isNull(offset + 6) ? null : c.getLong(offset + 6));
        entity.setCode(c.isNull(offset + 7) ? null : c.getString(offset + 7));
        entity.setLangCode(c.isNull(offset + 8) ? null : c.getString(offset + 8));
        entity.setId(c.isNull(offset + 9) ? null : c.getString(offset + 9));
        entity.setTvShowId(c.isNull(offset + 10) ? null : c.getString(offset + 10));
        entity.setTvShowName(c.isNull(offset + 11) ? null : c.getString(offset + 11));
        entity.setSeasonId(c.isNull(offset + 12) ? null : c.getInt(offset + 12));
        entity.setLanguage(c.isNull(offset + 13) ? null : c.getString(offset + 13));
        entity.setSeasonNumber(c.isNull(offset + 14) ? null : c.getInt(offset + 14));
        entity.setEpisodeNumber(c.isNull(offset + 15) ? null : c.getInt(offset + 15));
        entity.setDataType(c.isNull(offset + 16) ? null : c.getString(offset + 16));
        entity.setPosterImageUrl(c.isNull(offset + 17) ? null : c.getString(offset + 17));
        entity.setCastingType(c.isNull(offset + 18) ? null : c.getString(offset + 18));
        entity.setStreamUrl(c.isNull(offset + 19) ? null : c.getString(offset + 19));
        entity.setNavigatedFrom(c.isNull(offset + 20) ? null : c.getString(offset + 20));
        entity.setCategory(c.isNull(offset + 21) ? null : c.getString(offset + 21));
        // Read without an isNull check, relying on the column's NOT NULL constraint.
        entity.setPlayedPercentage(c.getInt(offset + 22));
        entity.setPlayPosition(c.isNull(offset + 23) ? null : c.getLong(offset + 23));
        entity.setSectionName(c.isNull(offset + 24) ? null : c.getString(offset + 24));
    }

    @Override
    public Long getKey(UserWatchListEntity entity) {
        if (entity != null) {
            // Returns null both for a null entity and for one whose userId has not been set or
            // filled in by an insert.
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserWatchListEntity entity) {
        // Dereferences entity, so unlike getKey it needs a non-null argument; true means userId
        // already holds a key.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares the entity mutable through its setters, which
        // updateKeyAfterInsert and the in-place readEntity depend on.
        return true;
    }

}
