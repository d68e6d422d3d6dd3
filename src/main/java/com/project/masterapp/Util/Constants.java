package com.project.masterapp.Util;

public class Constants {
    // Task types that TaskFragment hands to FullScreenActivity; any other value is an impression.
    public static final String click = "click";
    public static final String download = "download";

    // The push topic every user subscribes to.
    public static final String topic = "masterapp";

    // Field names of the team (getDownLine) request.
    public static final String status = "status";
    public static final String user_id = "user_id";
}
