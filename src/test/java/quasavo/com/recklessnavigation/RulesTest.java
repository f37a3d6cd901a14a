/*
 * Rule tests that bypass the screens. The first gives SensorManager a stream of magnetic readings
 * and records the headings its callback reports: none while the early readings arrive, then the
 * upper median of the last ten. The second drives SettingsDatabase directly. It inserts three
 * rows, updates one by id and checks that searchAll returns them keyed from 0 in id order.
 */
package quasavo.com.recklessnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quasavo.com.recklessnavigation.settings.database.SettingsDatabase;
import quasavo.com.recklessnavigation.util.SensorManager;

public class RulesTest extends AppTestCase {

    @Test
    public void headingIsTheUpperMedianOfTheLastTenReadings() throws Exception {
        // Permission and sensors are set up before setup so the manager finds both sensor types.
        grantLocation();
        addSensors();
        final List<Integer> headings = new ArrayList<>();
        new SensorManager().setup(context(), Arrays.asList(Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER),
                new SensorManager.ISensorCallback() {
                    @Override
                    public void updateDegree(int direction) {
                        headings.add(direction);
                    }

                    @Override
                    public void updateAccuracies(@NonNull SparseIntArray accuracies) {
                    }

                    @Override
                    public void updateGPSInformation(Location location) {
                    }
                });
        sendHeading(9.5, 1);
        for (int heading = 10; heading < 19; heading++) {
            sendMagnetic(heading + 0.5);
        }
        // No heading is reported while the readings run from 9.5 to 18.5.
        assertTrue(headings.isEmpty());
        sendMagnetic(19.5);
        // The last ten are 10.5 to 19.5; sorted, the upper of the two middle values is 15.5,
        // reported as 15.
        assertEquals(Arrays.asList(15), headings);
        // One outlier moves the median by one rank only.
        sendMagnetic(300.5);
        assertEquals(Arrays.asList(15, 16), headings);
    }

    @Test
    public void storedPlacesComeBackInIdOrderAndAreUpdatedById() {
        SettingsDatabase database = new SettingsDatabase(context());
        database.openDatabase();
        // insertToDatabase returns the new row id, and the first insert's id is the smallest.
        long first = database.insertToDatabase(false, true, "A", "eHome", "1,2");
        database.insertToDatabase(true, false, "B", "eBank", "3,4");
        database.insertToDatabase(false, false, "C", "eGeneral", "");
        assertEquals(first, database.searchMinId());

        // searchMinId() + 1 addresses row B only because the ids come out consecutive.
        database.updateDatabase(database.searchMinId() + 1, false, true, "B2", "eShop", "5,6");
        SparseArray<Bundle> rows = database.searchAll();
        database.closeDatabase();
        assertEquals(3, rows.size());
        assertEquals("A", rows.get(0).getString("register_name"));
        Bundle second = rows.get(1);
        assertEquals("B2", second.getString("register_name"));
        assertEquals("eShop", second.getString("icon_type"));
        assertEquals("5,6", second.getString("coordinate"));
        // The first boolean argument is stored as disp_destination and the second as
        // disp_register.
        assertFalse(second.getBoolean("disp_destination"));
        assertTrue(second.getBoolean("disp_register"));
        assertEquals("C", rows.get(2).getString("register_name"));
    }
}
