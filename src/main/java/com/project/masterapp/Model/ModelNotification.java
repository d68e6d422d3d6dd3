/*
 * Plain data holder with eight public string fields and no behavior.
 */
package com.project.masterapp.Model;

public class ModelNotification {
    public String id;
    public String title;
    public String message;
    public String day;

    public String date;
    public String month;
    public String status;
    public String type;
}
