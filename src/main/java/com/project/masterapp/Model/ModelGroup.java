/*
 * Plain data holder with four public string fields and no behavior.
 */
package com.project.masterapp.Model;

public class ModelGroup {
    public String total_joining;
    public String user_name;
    public String mobile_no;
    public String unique_id;
}
