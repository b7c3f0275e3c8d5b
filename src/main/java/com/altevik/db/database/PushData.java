package com.altevik.db.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One push message as received: its text, the link it opens and the type of its label.
 */
@Entity
public class PushData {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String title;
    public String content;
    public String link;
    public int iconType;

    public PushData(String title, String content, String link, int iconType) {
        this.title = title;
        this.content = content;
        this.link = link;
        this.iconType = iconType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public int getIconType() {
        return iconType;
    }
}
