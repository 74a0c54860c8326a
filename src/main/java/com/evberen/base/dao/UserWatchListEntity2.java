/*
 * Plain row object for USER_WATCH_LIST_ENTITY2 with four nullable fields. tvshowId is the primary
 * key, which UserWatchListEntity2Dao fills in after an insert and checks to decide whether an
 * entity has a key.
 */
package com.evberen.base.dao;

/**
 * Entity mapped to table "USER_WATCH_LIST_ENTITY2".
 */
public class UserWatchListEntity2 {

    private Long tvshowId;
    private String userId;
    private String playerData;
    private Long insertTime;

    public UserWatchListEntity2() {
    }

    /**
     * The argument order follows the table's column order, which is the order
     * UserWatchListEntity2Dao.readEntity passes cursor values in.
     */
    public UserWatchListEntity2(Long tvshowId, String userId, String playerData, Long insertTime) {
        this.tvshowId = tvshowId;
        this.userId = userId;
        this.playerData = playerData;
        this.insertTime = insertTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getTvshowId() {
        return tvshowId;
    }

    public void setTvshowId(Long tvshowId) {
        this.tvshowId = tvshowId;
    }

    public String getPlayerData() {
        return playerData;
    }

    public void setPlayerData(String playerData) {
        this.playerData = playerData;
    }

    public Long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Long insertTime) {
        this.insertTime = insertTime;
    }
}
