/*
 * Public string fields for one notification. NotificationRecViewAdapter binds title, text, udt and
 * sub_image into one row per entry.
 */
package com.vallavik.reliefmonitoring.Model;

import java.io.Serializable;

public class NotificationModel implements Serializable {


    public String notification_id;
    public String notification_type;
    public String notification_title;
    public String notification_text;
    public String notification_udt;
    public String notification_status;
    public String sub_image;




}
