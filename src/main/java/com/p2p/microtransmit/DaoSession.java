/*
 * Holds a greenDAO session over one SQLite database. The constructor copies the FileInfoVoDao
 * configuration out of the supplied map and gives that copy the requested identity scope. It then
 * builds the DAO on the copy and registers it under FileInfoVo.
 */
package com.p2p.microtransmit;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig fileInfoVoDaoConfig;

    private final FileInfoVoDao fileInfoVoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope is set on the clone, not on the map entry. If the map has no
        // FileInfoVoDao key, get returns null and this line throws a NullPointerException.
        fileInfoVoDaoConfig = daoConfigMap.get(FileInfoVoDao.class).clone();
        fileInfoVoDaoConfig.initIdentityScope(type);

        fileInfoVoDao = new FileInfoVoDao(fileInfoVoDaoConfig, this);

        registerDao(FileInfoVo.class, fileInfoVoDao);
    }
    
    public FileInfoVoDao getFileInfoVoDao() {
        return fileInfoVoDao;
    }

}
