/*
 * Gson model of a bus, mapped from JSON keys by @SerializedName; updateBusLine returns one, and
 * DataManager stores the selected one as JSON in preferences.
 */
package net.jalrezo.drivers.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bus {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("reference")
    @Expose
    public String reference;
    @SerializedName("operational")
    @Expose
    public boolean operational;
    @SerializedName("checkpoint")
    @Expose
    public Checkpoint checkpoint;
    @SerializedName("active")
    @Expose
    public Boolean active;
    @SerializedName("cardlan_uuid")
    @Expose
    public String cardlanUuid;
}
