/*
 * Holds the SQL text that defines tables: each nested class exposes CREATE_SQL for a fresh table
 * and, where needed, ALTER statements used by DatabaseHelper's upgrade steps. Defaults from
 * AppConstants and SaveHistoryMode are concatenated in when each class initializes, so changing
 * those constants changes new tables and added columns alike.
 */
package com.ixderia.securechat.database;

import biz.calnovan.SqlBuilder;

import com.ixderia.securechat.constants.AppConstants;
import com.ixderia.securechat.message.SaveHistoryMode;

public final class DatabaseTables {

    public static final class AvatarTable {
        /**
         * Built with the SqlBuilder fluent API instead of a literal: each column() call starts a
         * column and the calls after it attach its type and constraints, upn being both NOT NULL
         * and UNIQUE.
         */
        public static final String CREATE_SQL = new SqlBuilder.CreateTableBuilder("avatar").column("_id").primaryKeyAutoIncrement().column("upn").textType().notNull().unique().column("uri").textType().notNull().column("date").integerType().build();
    }

    public static final class DeletedContactsTable {
        public static final String CREATE_SQL = new SqlBuilder.CreateTableBuilder("deleted_contacts").column("_id").primaryKeyAutoIncrement().column("account_upn").textType().column("contact_upn").textType().notNull().column("flags").integerType().build();
    }

    public static final class MessagesTable {
        /**
         * Uses the same default constants as ADD_TTL_SQL and ADD_SETTING_SQL below, so a fresh
         * messages table and an upgraded one get matching defaults; for_my_eyes_tick reuses the
         * fyeo setting default.
         */
        public static final String CREATE_SQL = "CREATE TABLE messages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, message_id VARCHAR(60) UNIQUE, user_id VARCHAR(200), from_name VARCHAR(200), to_name VARCHAR(200), body VARCHAR(1024), message_date LONG, fyeo_trigger_time INTEGER DEFAULT 0,ttl_exceeded_time INTEGER DEFAULT 4611686018427387903,flags INTEGER DEFAULT 512 , jid_from VARCHAR(200), jid_to VARCHAR(200), type VARCHAR(200), for_my_eyes_tick INTEGER DEFAULT " + AppConstants.DEFAULT_FYEO_SETTING + ", fyeo_setting INTEGER DEFAULT " + AppConstants.DEFAULT_FYEO_SETTING + ", fyeo_ttl INTEGER DEFAULT " + AppConstants.DEFAULT_FYEO_TTL + ", file_name VARCHAR(200), file_size INTEGER, file_path VARCHAR(200), file_mime VARCHAR(200), file_status VARCHAR(200), file_inbox INTEGER, file_download_progress REAL, file_is_playing INTEGER, file_player_progress INTEGER, file_is_encrypting INTEGER, file_resend_attempt INTEGER, is_delivered INTEGER , is_seen INTEGER ,  FOREIGN KEY ( user_id) REFERENCES users ( _id ) );";
        public static final String ADD_TTL_SQL = " ALTER TABLE messages ADD COLUMN fyeo_ttl INTEGER DEFAULT " + AppConstants.DEFAULT_FYEO_TTL + ";";
        public static final String ADD_SETTING_SQL = " ALTER TABLE messages ADD COLUMN fyeo_setting INTEGER DEFAULT " + AppConstants.DEFAULT_FYEO_SETTING + " ;";
    }

    public static final class UsersTable {
        /**
         * The SaveHistoryMode values are spliced unquoted after DEFAULT, so the SQL carries their
         * string form as is; default_history_mode here must stay equal to ADD_HISTORY_MODE_SQL for
         * fresh and upgraded databases to agree.
         */
        public static final String CREATE_SQL = "CREATE TABLE users ( _id INTEGER PRIMARY KEY AUTOINCREMENT, login VARCHAR(200), resource VARCHAR(200) DEFAULT 'Smack',domain VARCHAR(200) DEFAULT 'im.host.example',port INTEGER DEFAULT 5223,nickname VARCHAR(200), ad_name VARCHAR(200), pin_1_hash INTEGER DEFAULT 0 ,uflags INTEGER DEFAULT 4157394041278 , led_light_chat INTEGER DEFAULT 0,led_light_ptt INTEGER DEFAULT 0,idletime INTEGER DEFAULT " + AppConstants.DEFAULT_IDLE_TIME + ", global_history_mode VARCHAR(200) DEFAULT " + SaveHistoryMode.NONE + " , default_history_mode VARCHAR(200) DEFAULT " + SaveHistoryMode.SAVE_HISTORY + " , fyeo_time INTEGER DEFAULT 1,fyeo_ttl INTEGER DEFAULT 4,wipe_password VARCHAR(200), notification_mute_time INTEGER DEFAULT 0,notification_mute_type INTEGER DEFAULT 0);";
        public static final String ADD_HISTORY_MODE_SQL = " ALTER TABLE users ADD COLUMN default_history_mode VARCHAR(200) DEFAULT " + SaveHistoryMode.SAVE_HISTORY + ";";
    }
}
