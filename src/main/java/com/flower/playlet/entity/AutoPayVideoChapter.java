/*
 * Room entity of one auto-pay choice; Room builds rows back through the two-argument constructor,
 * whose parameter names match the fields.
 */
package com.flower.playlet.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The local auto-pay choice of one video (id is the video id): isAuto 1 pays locked chapters with coins. */
@Entity
public class AutoPayVideoChapter {
    @PrimaryKey
    public int id;
    public int isAuto;

    public AutoPayVideoChapter(int id, int isAuto) {
        this.id = id;
        this.isAuto = isAuto;
    }
}
