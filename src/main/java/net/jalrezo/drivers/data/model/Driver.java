/*
 * Gson model of the logged-in driver, returned by login and by driver lookup and persisted by
 * DataManager; its id keys later refreshes, and active decides whether configuration loading goes
 * ahead.
 */
package net.jalrezo.drivers.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Driver {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("settle")
    @Expose
    public String settle;
    @SerializedName("active")
    @Expose
    public Boolean active;
}
