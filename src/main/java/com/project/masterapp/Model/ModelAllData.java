/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.project.masterapp.Model;

public class ModelAllData {
    public String fullId;
    public String bannerId;
    public String ad_type;
}
