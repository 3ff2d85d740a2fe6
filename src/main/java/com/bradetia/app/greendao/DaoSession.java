package com.bradetia.app.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cacheCourseDaoConfig;
    private final DaoConfig cacheVideoDaoConfig;

    private final CacheCourseDao cacheCourseDao;
    private final CacheVideoDao cacheVideoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        cacheCourseDaoConfig = daoConfigMap.get(CacheCourseDao.class).clone();
        cacheCourseDaoConfig.initIdentityScope(type);

        cacheVideoDaoConfig = daoConfigMap.get(CacheVideoDao.class).clone();
        cacheVideoDaoConfig.initIdentityScope(type);

        cacheCourseDao = new CacheCourseDao(cacheCourseDaoConfig, this);
        cacheVideoDao = new CacheVideoDao(cacheVideoDaoConfig, this);

        registerDao(CacheCourse.class, cacheCourseDao);
        registerDao(CacheVideo.class, cacheVideoDao);
    }

    public CacheCourseDao getCacheCourseDao() {
        return cacheCourseDao;
    }

    public CacheVideoDao getCacheVideoDao() {
        return cacheVideoDao;
    }

}
