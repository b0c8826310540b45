/*
 * Gson model of the configuration response, holding the bus and checkpoint lists that
 * LinesActivity turns into spinner labels and LoginActivity searches for the stored bus.
 */
package net.jalrezo.drivers.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    /**
     * No code here assigns these lists; they hold values only when Gson fills them, so callers
     * null-check them first.
     */
    @SerializedName("buses")
    @Expose
    public final List<Bus> buses = null;
    @SerializedName("checkpoints")
    @Expose
    public final List<Checkpoint> checkpoints = null;

    /**
     * Position 0 is a placeholder label, so bus i sits at position i+1; e.g. references 12 and 7
     * give [Sense bus, 12, 7].
     */
    public List<String> getListBuses() {
        List<String> list = new ArrayList<>(buses.size() + 1);
        list.add("Sense bus");
        for (Bus bus : buses) {
            list.add(bus.reference);
        }
        return list;
    }

    public List<String> getListCheckpoint() {
        List<String> list = new ArrayList<>(checkpoints.size());
        for (Checkpoint checkpoint : checkpoints) {
            list.add(checkpoint.name);
        }
        return list;
    }

    /**
     * Matches by id only, and returns the configuration's own instance, or null when no id
     * matches.
     */
    public Bus findBus(Bus bus) {
        for (Bus listedBus : buses) {
            if (listedBus.id.equals(bus.id)) {
                return listedBus;
            }
        }
        return null;
    }
}
