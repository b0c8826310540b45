/*
 * Lets the driver pick a bus and a checkpoint from the configuration held in DataManager, then
 * opens ReaderActivity. Spinner positions map onto the configuration lists: the checkpoint spinner
 * matches checkpoints one to one, while the bus spinner has a placeholder at position 0. Choosing
 * the placeholder stores a local bus with id 0 and makes no server call; choosing a real bus sends
 * updateBusLine and stores the bus the server returns. onResume restores earlier choices from the
 * stored bus, and the checkbox shows the inverse of its operational flag.
 */
package net.jalrezo.drivers.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.data.model.Checkpoint;
import net.jalrezo.drivers.managers.DataManager;
import net.jalrezo.drivers.managers.NetworkManager;
import net.jalrezo.drivers.services.DriverService;
import net.jalrezo.drivers.utils.PCTUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LinesActivity extends AppCompatActivity {
    /**
     * Banner host and progress indicator shared with the network callbacks.
     */
    ConstraintLayout container = null;
    ProgressBar loading = null;
    private Spinner spinnerBus = null;
    private Spinner spinnerLines = null;
    private CheckBox checkBox = null;

    /**
     * Starts with a plain intent and adds no flags.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LinesActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lines);
        setTitle(R.string.title_lines);

        container = findViewById(R.id.container);
        loading = findViewById(R.id.loading);
        loading.animate();

        spinnerBus = findViewById(R.id.spinnerBus);
        spinnerLines = findViewById(R.id.spinnerLines);
        checkBox = findViewById(R.id.checkBox);

        // Adapters are attached only when the configuration and each list exist; otherwise the
        // spinner stays empty.
        if (DataManager.getInstance().getConfiguration() != null) {
            if (DataManager.getInstance().getConfiguration().buses != null) {
                // getListBuses puts the placeholder first, so bus spinner position p maps to buses
                // index p-1.
                List<String> listBus =
                        DataManager.getInstance().getConfiguration().getListBuses();
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, listBus);
                spinnerBus.setAdapter(adapter);
            }
            if (DataManager.getInstance().getConfiguration().checkpoints != null) {
                List<String> listCheckpoint =
                        DataManager.getInstance().getConfiguration().getListCheckpoint();
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, listCheckpoint);
                spinnerLines.setAdapter(adapter);
            }
        }

        findViewById(R.id.btnContinue).setOnClickListener((view) -> {
            loading.setVisibility(View.VISIBLE);
            final int indexBus = spinnerBus.getSelectedItemPosition();
            final int indexLine = spinnerLines.getSelectedItemPosition();
            // An empty spinner, with no configuration or no checkpoints, returns position -1.
            if (indexLine < 0) {
                loading.setVisibility(View.INVISIBLE);
                PCTUtils.showFailureBanner(this, container, getString(R.string.error_configuration),
                        null, null);
                return;
            }
            // Checkpoint labels have no placeholder, so the position indexes checkpoints directly.
            final Checkpoint
                    newCheckpoint = DataManager.getInstance().getConfiguration().checkpoints.get(indexLine);
            // Id 0 marks the placeholder choice; onResume selects position 0 when it sees it.
            final Bus newBus = new Bus();
            newBus.id = 0;
            // The placeholder bus carries only the checkpoint, and on this path this activity is
            // not finished, unlike the server path.
            if (indexBus == 0) {
                newBus.checkpoint = newCheckpoint;
                DataManager.getInstance().setBus(this, newBus);
                loading.setVisibility(View.INVISIBLE);
                ReaderActivity.start(this);
            } else {
                // Subtracts the placeholder; e.g. position 3 selects buses.get(2).
                Bus busFromAdapter =
                        DataManager.getInstance().getConfiguration().buses.get(indexBus - 1);
                // The checkbox means not operational, so a checked box sends operational=false.
                NetworkManager.getRetrofit().create(DriverService.class)
                        .updateBusLine(busFromAdapter.id, newCheckpoint.id,
                                !checkBox.isChecked())
                        .enqueue(new Callback<Bus>() {
                            @Override
                            public void onResponse(Call<Bus> call, Response<Bus> response) {
                                loading.setVisibility(View.INVISIBLE);
                                // Retrofit gives a null body for non-2xx responses, which shows
                                // the assignment error.
                                final Bus bus = response.body();
                                if (bus != null) {
                                    DataManager.getInstance().setBus(LinesActivity.this, bus);
                                    ReaderActivity.start(LinesActivity.this);
                                    // Finishing removes this screen once a server-assigned bus
                                    // exists.
                                    finish();
                                } else {
                                    PCTUtils
                                            .showFailureBanner(LinesActivity.this, container,
                                                    getString(R.string.error_assign), null, null);
                                }
                            }

                            @Override
                            public void onFailure(Call<Bus> call, Throwable t) {
                                // Called for network or conversion errors, not for HTTP error
                                // codes.
                                Timber.e(t);
                                PCTUtils
                                        .showFailureBanner(LinesActivity.this, container, getString(R.string.error_network),
                                                null, null);
                                loading.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume follows onCreate, so the adapters exist before setSelection.
        super.onResume();
        // Restores earlier selections from the stored bus, when a configuration is loaded.
        if ((DataManager.getInstance().getBus() != null) &&
                (DataManager.getInstance().getConfiguration() != null) &&
                (DataManager.getInstance().getConfiguration().checkpoints != null)) {
            // Holds the list index whose id equals the stored bus's checkpoint id; it stays null
            // when none matches, leaving both spinners as they are.
            Integer indexCheckpoint = null;
            for (int i = 0; i < DataManager.getInstance().getConfiguration().checkpoints.size();
                    i++) {
                if (DataManager.getInstance().getConfiguration().checkpoints.get(i).id.equals(DataManager.getInstance().getBus().checkpoint.id)) {
                    indexCheckpoint = i;
                    break;
                }
            }
            if (indexCheckpoint != null) {
                spinnerLines.setSelection(indexCheckpoint);
                // A real bus is located by id and shifted by one for the placeholder; e.g. id 42
                // at buses index 1 selects position 2.
                if (DataManager.getInstance().getBus().id != 0) {
                    for (int i = 0; i < DataManager.getInstance().getConfiguration().buses.size();
                            i++) {
                        if (DataManager.getInstance().getConfiguration().buses.get(i).id.equals(DataManager.getInstance().getBus().id)) {
                            spinnerBus.setSelection(i + 1);
                            break;
                        }
                    }
                } else {
                    spinnerBus.setSelection(0);
                }
            }
            // Runs even when the checkpoint was not found. A placeholder bus keeps the default
            // operational=false, so the box comes back checked.
            checkBox.setChecked(!DataManager.getInstance().getBus().operational);
        }
    }

}
