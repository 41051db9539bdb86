/*
 * Room stores each chapter with its field names as columns and the chapter id as key.
 */
package com.flower.playlet.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One chapter (episode) of a video; source_path is given only for a chapter the user may watch. */
@Entity
public class VideoChapter {
    @PrimaryKey
    public int id;
    public int video_id;
    public String title;
    public int coins;
    public int is_vip;
    public int is_buy;
    public String source_path;

    public int get_is_vip() { return is_vip; }

    public void set_is_buy(int isBuy) { is_buy = isBuy; }

    /** Free chapters (no price) and bought ones can be watched. */
    public boolean isCanWatch() { return coins == 0 || is_buy == 1; }
}
