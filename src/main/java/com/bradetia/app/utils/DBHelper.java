/*
 * Wraps the greenDAO access objects for cached courses and cached videos behind a lazily created
 * singleton. getInstance must be called first: on the first call it keeps the given context and
 * takes both DAOs from the session that BradeTiaApp.getDaoSession returns, and every later call
 * returns that same object. Most queries filter by BradeTiaApp.getUid(), so they return only rows
 * saved for the current user. The save methods use insert-or-replace, so a row whose key already
 * exists is overwritten rather than duplicated.
 */
package com.bradetia.app.utils;

import android.content.Context;

import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.greendao.CacheCourse;
import com.bradetia.app.greendao.CacheCourseDao;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.greendao.CacheVideoDao;
import com.bradetia.app.greendao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBHelper {

    private CacheCourseDao cacheCourseDao;
    private CacheVideoDao cacheVideoDao;

    private static DBHelper instance;
    private static Context mContext;

    private DBHelper() {}

    public static DBHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBHelper();
            // The context is stored only while none is held, and this block runs only while
            // instance is null, so any context passed on a later call is ignored.
            if (mContext == null)
            {
                mContext = context;
            }
            DaoSession daoSession = BradeTiaApp.getDaoSession(mContext);
            instance.cacheCourseDao = daoSession.getCacheCourseDao();
            instance.cacheVideoDao = daoSession.getCacheVideoDao();
        }
        return instance;
    }

    /**
     * 数据库操作
     */
    public void saveCacheCourse(List<CacheCourse> cacheCourses)
    {
        // The whole list is written in one transaction.
        cacheCourseDao.insertOrReplaceInTx(cacheCourses);
    }

    public void saveCacheCourse(CacheCourse cacheCourse)
    {
        cacheCourseDao.insertOrReplace(cacheCourse);
    }

    public List<CacheCourse> getCacheCourseList()
    {
        // The builder has no conditions, so this returns every row for every user, the same as
        // getCacheCourseInfo.
        QueryBuilder<CacheCourse> qb = cacheCourseDao.queryBuilder();
        return qb.list();
    }

    public List<CacheCourse> getCacheCourseInfo() {
        return cacheCourseDao.loadAll();
    }

    public List<CacheCourse> getCacheCoursesByUid() {
        QueryBuilder<CacheCourse> qb = cacheCourseDao.queryBuilder();
        qb.where(CacheCourseDao.Properties.Uid.eq(BradeTiaApp.getUid()));
        return qb.list();
    }

    public CacheCourse getCacheCourse(String courseId) {
        QueryBuilder<CacheCourse> qb = cacheCourseDao.queryBuilder();
        // Both conditions must hold, so the same course id saved under another uid is not found.
        qb.where(qb.and(CacheCourseDao.Properties.Uid.eq(BradeTiaApp.getUid()),
                CacheCourseDao.Properties.Id.eq(courseId)));
        List<CacheCourse> list = qb.list();
        // A missing course gives null rather than an empty result; if several rows match, the
        // first one is returned.
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public void deleteCacheCourse(CacheCourse cacheCourse) {
        cacheCourseDao.delete(cacheCourse);
    }

    public void saveCacheVideo(List<CacheVideo> videos) {
        cacheVideoDao.insertOrReplaceInTx(videos);
    }

    public void saveCacheVideo(CacheVideo video) {
        cacheVideoDao.insertOrReplaceInTx(video);
    }

    public void updateCacheVideo(CacheVideo video) {
        cacheVideoDao.update(video);
    }

    public void deleteCacheVideo(CacheVideo video) {
        cacheVideoDao.delete(video);
    }

    public List<CacheVideo> getCacheVideo(String courseId) {
        QueryBuilder<CacheVideo> qb = cacheVideoDao.queryBuilder();
        qb.where(qb.and(CacheVideoDao.Properties.Uid.eq(BradeTiaApp.getUid()),
                CacheVideoDao.Properties.CourseId.eq(courseId)));
        return qb.list();
    }

    public boolean hasNoCacheVideo(String courseId, String sectionId) {
        QueryBuilder<CacheVideo> qb = cacheVideoDao.queryBuilder();
        // This check matches only section id and course id, with no uid condition, so a row saved
        // under any user counts as present.
        qb.where(qb.and(CacheVideoDao.Properties.Id.eq(sectionId),
                CacheVideoDao.Properties.CourseId.eq(courseId)));

        return (qb.list() == null || qb.list().size() == 0) ? true : false;
    }

    public List<CacheVideo> getDownloadingCacheVideo(String courseId) {
        QueryBuilder<CacheVideo> qb = cacheVideoDao.queryBuilder();
        // Only rows of the current user for this course whose DownloadStatus equals 0 are
        // returned.
        qb.where(qb.and(CacheVideoDao.Properties.Uid.eq(BradeTiaApp.getUid()),
                CacheVideoDao.Properties.CourseId.eq(courseId),
                CacheVideoDao.Properties.DownloadStatus.eq(0)));
        return qb.list();
    }

    public boolean isVideoDownload(String courseId, String sectionId, String url) {
        QueryBuilder<CacheVideo> qb = cacheVideoDao.queryBuilder();
        qb.where(qb.and(CacheVideoDao.Properties.Uid.eq(BradeTiaApp.getUid()),
                CacheVideoDao.Properties.CourseId.eq(courseId),
                CacheVideoDao.Properties.Id.eq(sectionId)));

        // True needs two things: a database row for this user, course and section, and
        // Constant.isVideoExists(url) returning true for the URL.
        if (qb.list() == null || qb.list().size() == 0)
        {
            return false;
        }

        // 是否存在
        if (!Constant.isVideoExists(url)) {
            return false;
        }
        return true;
    }

    public void clear()
    {
        // Both tables are emptied for all users, not just the current uid.
        cacheCourseDao.deleteAll();
        cacheVideoDao.deleteAll();
    }
}
