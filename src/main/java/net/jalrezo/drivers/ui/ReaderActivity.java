/*
 * Shows the bus reference and checkpoint name held by DataManager. The logout button clears the
 * session through DataManager and then opens the login screen.
 */
package net.jalrezo.drivers.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import net.jalrezo.drivers.R;
import net.jalrezo.drivers.data.model.Bus;
import net.jalrezo.drivers.managers.DataManager;

/**
 * Reader screen. It shows the stored bus and its checkpoint, and logs out.
 */
public class ReaderActivity extends AppCompatActivity {

    /**
     * Starts the screen with no extras, because onCreate reads everything it shows from
     * DataManager.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ReaderActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        final Bus bus = DataManager.getInstance().getBus();
        // With no stored bus, both text views keep whatever text the layout gives them.
        if (bus != null) {
            ((TextView) findViewById(R.id.txtBus)).setText(bus.reference);
            ((TextView) findViewById(R.id.txtCheckpoint)).setText(bus.checkpoint.name);
        }

        findViewById(R.id.btnLogout).setOnClickListener((view) -> {
            // Logout runs before the login screen starts, so that screen finds no stored driver
            // and shows an empty form, as ReaderActivityTest checks.
            DataManager.getInstance().logout(this);
            LoginActivity.start(this);
        });
    }
}
