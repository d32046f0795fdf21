/*
 * Keeps one lazily created instance holding MTApplication's DaoSession and its FileInfoVoDao, and
 * passes load, raw query, update, insert and delete calls for FileInfoVo rows to that DAO.
 * saveFile and insertTimeRecord work as a pair. Saving an ordinary file may first add a
 * time-marker row, then inserts the file, starts thumbnail creation through AsyncDataLoader and
 * bumps TransmitRecordActivity's new-data count. If the file insert fails, the marker is deleted
 * again. getInstance must run once with a Context before any other call, because the other methods
 * read the fields it fills.
 */
package com.p2p.microtransmit.dao.database;

import android.content.Context;
import android.util.Log;

import com.p2p.microtransmit.DaoSession;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.FileInfoVoDao;
import com.p2p.microtransmit.application.MTApplication;
import com.p2p.microtransmit.dao.AsyncDataLoader;
import com.p2p.microtransmit.ui.activity.TransmitRecordActivity;

import java.util.Date;
import java.util.List;

/**
 * 数据库处理类
 */

public class DBService {
    private final static String TAG = DBService.class.getSimpleName();
    private static DBService instance;
    private static Context appContext;
    private FileInfoVoDao fileInfoDao;
    private DaoSession mDaoSession;

    private DBService() {

    }

    /**
     * 单例对象实例
     *
     * @return DBService.instance
     */
    public static DBService getInstance(Context context) {
        // The check is not synchronized, and only the first caller's Context is used to fetch the
        // session; later calls ignore their Context.
        if (instance == null) {
            instance = new DBService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MTApplication.getDaoSession(context);
            instance.fileInfoDao = instance.mDaoSession.getFileInfoVoDao();
        }
        return instance;
    }

    /**
     * Rebuilds the session from appContext and the DAO from it whenever either field is null; it
     * reads instance, so getInstance must have run first.
     */
    private FileInfoVoDao getDao() {
        if (mDaoSession == null) {
            mDaoSession = MTApplication.getDaoSession(appContext);
        }
        if (fileInfoDao == null) {
            fileInfoDao = instance.mDaoSession.getFileInfoVoDao();
        }
        return fileInfoDao;
    }

    /**
     * 加载所有本地保存的FileInfoVo数据
     *
     * @return list
     */
    public List<FileInfoVo> loadAllFile() {
        return getDao().loadAll();
    }

    /**
     * sqlString is the clause text that follows the DAO's own select, as in insertTimeRecord's
     * order/limit string; args fill its ? placeholders in order.
     */
    public List<FileInfoVo> queryFile(String sqlString, String... args) {
        return getDao().queryRaw(sqlString, args);
    }

    /**
     * 更新数据库中的文件信息
     */
    public void updateFile(FileInfoVo userInfo) {
        getDao().update(userInfo);
    }

    /**
     * A true isInsertTimeRecord means user is itself a marker, so no further marker or thumbnail
     * is made, which keeps the mutual call with insertTimeRecord one level deep. Returns the new
     * row id, or -1 when insert throws; a saved marker also bumps the new-data count.
     */
    public long saveFile(FileInfoVo user, boolean isInsertTimeRecord) {
        long firstInsert = -1;
        if (!isInsertTimeRecord) {
            firstInsert = insertTimeRecord();
        }
        long id = -1;
        user.setFileIndex("9999");
        user.setInsertTime(new Date());
        try {
            id = getDao().insert(user);
            if (!isInsertTimeRecord) {
                AsyncDataLoader.getInstance(appContext).createFileThumbnailAndSaveToDB(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id != -1) {
            TransmitRecordActivity.updateInsertNewDataCount();
        } else {
            if (firstInsert != -1) {
                deleteFile(firstInsert);//如果插入数据失败，同时将第一次插入的时间数据删掉
            }
        }
        return id;
    }

    /**
     * 插入一条时间记录
     * @return 时间id
     */
    public long insertTimeRecord() {
        //先获取数据保存的时间位置
        List<FileInfoVo> dbDatas = queryFile("order by INSERT_TIME DESC limit ? offset ?", "1", "0");
        // A marker is added only when the newest row is at least 60 whole seconds old: 90,500 ms
        // gives diff 90 and a marker, 59,999 ms gives 59 and none. A newest row without an insert
        // time throws, leaving diff at -1, so no marker is added.
        long mili = -1;
        long diff = -1;
        long id = -1;
        if (dbDatas != null && dbDatas.size() > 0) {
            //查询出的最新的一条数据
            FileInfoVo fi = dbDatas.get(0);
            try {
                mili = (new Date().getTime() - fi.getInsertTime().getTime());
                diff = mili / 1000;
            } catch (Exception e) {
                System.out.println("日期格式不正确");
            }
            if (diff >= 1 * 60) {//如果达到分钟保存
                FileInfoVo timeFile = new FileInfoVo();
                timeFile.setItemType(0);
                timeFile.setInsertTime(new Date());
                timeFile.setFilePath("0");
                timeFile.setFileName("0");
                timeFile.setFileType(-111);
                id = saveFile(timeFile, true);
            }
        } else {//第一次添加的情况下，先把那个时间加进去
            // With an empty table, the first saved file gets a marker row ahead of it.
            FileInfoVo timeFile = new FileInfoVo();
            timeFile.setItemType(0);
            timeFile.setInsertTime(new Date());
            timeFile.setFilePath("0");
            timeFile.setFileName("0");
            timeFile.setFileType(-111);
            id = saveFile(timeFile, true);
        }
        return id;
    }

    /**
     * 删除所有File记录
     */
    public void deleteAllFile() {
        // Both deleteFile overloads also use fileInfoDao directly instead of getDao, so they need
        // the field set by getInstance.
        fileInfoDao.deleteAll();

    }

    public void deleteFile(long fileId) {
        fileInfoDao.deleteByKey(fileId);
        Log.i(TAG, "delete");
    }

    public void deleteFile(FileInfoVo fileInfoVo) {
        fileInfoDao.delete(fileInfoVo);

    }

}
