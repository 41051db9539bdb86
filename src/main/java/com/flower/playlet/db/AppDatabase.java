/*
 * Room database of the auto-pay choices and the cached chapters, both reached through one DAO, at
 * version 1 with no exported schema.
 */
package com.flower.playlet.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.flower.playlet.db.entity.VideoChapter;
import com.flower.playlet.entity.AutoPayVideoChapter;

@Database(entities = {AutoPayVideoChapter.class, VideoChapter.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract AutoPayDao chapterDao();

    /** Drops cached chapter data; the auto-pay choices stay. */
    public void clearCache() { chapterDao().clearChapters(); }
}
