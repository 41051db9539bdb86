/*
 * Reads and writes the auto-pay choices, one row per video, and empties the chapter cache.
 */
package com.flower.playlet.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.flower.playlet.entity.AutoPayVideoChapter;

@Dao
public interface AutoPayDao {
    /**
     * REPLACE makes insert also serve as update: a second row for the same video id overwrites the
     * first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AutoPayVideoChapter chapter);

    /** Null when the video has no auto-pay row. */
    @Query("SELECT * FROM AutoPayVideoChapter WHERE id = :id")
    AutoPayVideoChapter findId(int id);

    @Delete
    void delete(AutoPayVideoChapter chapter);

    @Query("DELETE FROM VideoChapter")
    void clearChapters();
}
