/*
 * Gives one session its own DAO instances for the two watch-list entities. For each DAO, the
 * constructor clones its config from the master's map and applies the requested identity scope to
 * the copy. It then builds the DAO on that copy and registers it under its entity class, so
 * session-wide entity calls reach the right DAO.
 */
package com.evberen.base.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userWatchListEntityDaoConfig;
    private final DaoConfig userWatchListEntity2DaoConfig;

    private final UserWatchListEntityDao userWatchListEntityDao;
    private final UserWatchListEntity2Dao userWatchListEntity2Dao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up next belongs to this session's copy, not to the
        // shared config every session clones from. If the master never registered the DAO class,
        // get returns null and this line throws.
        userWatchListEntityDaoConfig = daoConfigMap.get(UserWatchListEntityDao.class).clone();
        userWatchListEntityDaoConfig.initIdentityScope(type);

        userWatchListEntity2DaoConfig = daoConfigMap.get(UserWatchListEntity2Dao.class).clone();
        userWatchListEntity2DaoConfig.initIdentityScope(type);

        userWatchListEntityDao = new UserWatchListEntityDao(userWatchListEntityDaoConfig, this);
        userWatchListEntity2Dao = new UserWatchListEntity2Dao(userWatchListEntity2DaoConfig, this);

        registerDao(UserWatchListEntity.class, userWatchListEntityDao);
        registerDao(UserWatchListEntity2.class, userWatchListEntity2Dao);
    }
    
    
    public UserWatchListEntity2Dao getUserWatchListEntity2Dao() {
        return userWatchListEntity2Dao;
    }

}
