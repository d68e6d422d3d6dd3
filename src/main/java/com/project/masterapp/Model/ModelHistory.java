/*
 * Plain data holder with six public string fields and no behavior.
 */
package com.project.masterapp.Model;

public class ModelHistory {

    public String wallet_name;
    public String date;
    public String mobile_no;
    public String status;
    public String amount;

    public String transaction_date;
}
