/*
 * Gson model of a checkpoint; its id is sent when assigning a bus, and its name fills the
 * checkpoint spinner.
 */
package net.jalrezo.drivers.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Checkpoint {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("color")
    @Expose
    public String color;
    @SerializedName("name")
    @Expose
    public String name;
}
