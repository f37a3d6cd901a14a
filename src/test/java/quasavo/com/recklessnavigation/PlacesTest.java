/*
 * Robolectric tests of the place register reached from the settings list. Each test opens it
 * through openRegister, edits rows of its ListView through the helpers, then checks one of three
 * things: the adapter's Destination items, the rows read back from SettingsDatabase, or what the
 * navigation screen and started intents show. The row helpers look the list up by id on each call,
 * so they only work while the register is on screen. A typed value reaches its item only once the
 * field loses focus, which is why type always ends with clearFocus.
 */
package quasavo.com.recklessnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import quasavo.com.recklessnavigation.settings.CoordinateMapFragment;
import quasavo.com.recklessnavigation.settings.SettingsPreferencesFragment;
import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.settings.adapter.IconType;
import quasavo.com.recklessnavigation.settings.database.SettingsDatabase;

public class PlacesTest extends AppTestCase {

    /**
     * Launches only when no activity exists yet, so a test that first launched with sensors and
     * sent a fix keeps that activity and its fix.
     */
    private void openRegister() {
        if (activity == null) {
            launch();
        }
        click(R.id.button_settings);
        clickPreference(R.string.preferences_key_point_register);
    }

    private ListView list() {
        return (ListView) view(R.id.listViewDestination);
    }

    /**
     * ListView holds child views only for laid-out rows, so the adapter position is shifted by the
     * first visible one: position 2 with first visible 0 is child 2. A row out of view gives null.
     */
    private View row(int position) {
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    /**
     * Reads the model through the adapter, which holds every item whether or not its row is laid
     * out.
     */
    private Destination item(int position) {
        return (Destination) list().getAdapter().getItem(position);
    }

    /** Types into a row's field, then leaves it, which is when the row takes the text. */
    private void type(int position, int fieldId, String text) {
        EditText field = row(position).findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private void check(int position, int checkBoxId) {
        ((CheckBox) row(position).findViewById(checkBoxId)).setChecked(true);
        // Lets the checkbox change settle before the next step reads items.
        idle();
    }

    /**
     * Reads saved rows straight from the database with its own open and close, apart from the
     * screen's list; results are keyed from 0 in row order.
     */
    private static SparseArray<Bundle> storedPlaces() {
        SettingsDatabase database = new SettingsDatabase(context());
        database.openDatabase();
        SparseArray<Bundle> places = database.searchAll();
        database.closeDatabase();
        return places;
    }

    @Test
    public void placesAreListedEditedSavedAndShownOnTheNavigationScreen() {
        openRegister();
        // The register shows 15 rows even before anything is stored.
        assertEquals(15, list().getAdapter().getCount());
        type(0, R.id.editText_name, "Home");
        type(0, R.id.editText_coordinate, "35.006737,139.0");
        check(0, R.id.checkBox_display);
        type(1, R.id.editText_name, "Office");
        check(1, R.id.checkBox_destination);
        click(R.id.button_save);

        // Leaving and reopening rebuilds the list from stored rows, and all 15 rows are stored
        // although only two were edited.
        activity.onBackPressed();
        idle();
        clickPreference(R.string.preferences_key_point_register);
        assertEquals(15, storedPlaces().size());
        assertEquals("Home", item(0).getName());
        assertEquals("35.006737,139.0", item(0).getCoordinate());
        assertTrue(item(0).isDisplay());
        assertTrue(item(1).isDestination());

        // Two backs go register, then settings list, then navigation screen.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        // The place marked for display fills the first register slot, and the destination's name
        // fills textDestination.
        assertEquals("Home", ((TextView) view(R.id.layout_register_1).findViewById(R.id.textRegister)).getText().toString());
        assertEquals("Office", text(R.id.textDestination));
    }

    @Test
    public void oneDestinationAtMostAndDisplayAllOnlyMarksValidCoordinates() {
        openRegister();
        check(0, R.id.checkBox_destination);
        // Checking row 1 as destination clears row 0's mark, so at most one row is the
        // destination.
        check(1, R.id.checkBox_destination);
        assertFalse(item(0).isDestination());
        assertTrue(item(1).isDestination());

        // "35.6, 139.7" has both parts and counts as valid; "35.6" lacks a longitude and row 2 is
        // empty, so display all leaves both unmarked.
        type(0, R.id.editText_coordinate, "35.6, 139.7");
        type(1, R.id.editText_coordinate, "35.6");
        click(R.id.button_display_all);
        assertTrue(item(0).isDisplay());
        assertFalse(item(1).isDisplay());
        assertFalse(item(2).isDisplay());
        click(R.id.button_display_deny);
        assertFalse(item(0).isDisplay());
    }

    @Test
    public void coordinateKeepsOnlyDigitsDotsCommasAndMinus() {
        openRegister();
        // The letter and the space after the comma are dropped: "-35.5a, -139" becomes
        // "-35.5,-139", which display all still accepts.
        type(0, R.id.editText_coordinate, "-35.5a, -139");
        assertEquals("-35.5,-139", item(0).getCoordinate());
        click(R.id.button_display_all);
        assertTrue(item(0).isDisplay());
    }

    @Test
    public void backWithUnsavedEditsAsksBeforeLeaving() {
        openRegister();
        type(0, R.id.editText_name, "Unsaved");
        // Back is sent as a key down/up pair with the settings view focused, not through
        // onBackPressed as in the other tests.
        View screen = fragmentIn(R.id.fragment_container_of_settings).getView();
        screen.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button leaves without saving, so row 0's stored name stays empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof SettingsPreferencesFragment);
        assertEquals("", storedPlaces().get(0).getString("register_name"));
    }

    @Test
    public void pickedIconShowsInTheRowAndIsSaved() {
        openRegister();
        row(0).findViewById(R.id.imageView_icon).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item is picked by the enum ordinal, so the dialog's list follows IconType order.
        dialog.getListView().performItemClick(null, IconType.eBank.ordinal(), 0);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_navi_bank, imageOf(row(0).findViewById(R.id.imageView_icon)));
        click(R.id.button_save);
        // The icon is stored by its enum constant name.
        assertEquals("eBank", storedPlaces().get(0).getString("icon_type"));
    }

    @Test
    public void coordinatePickedOnTheMapFillsTheRowAndIsSaved() {
        openRegister();
        row(2).findViewById(R.id.button_coordinate).performClick();
        idle();
        assertTrue(fragmentIn(R.id.fragment_container_of_settings) instanceof CoordinateMapFragment);
        // Moving the camera to 35.5,139.25 plays the user's pan; done takes the camera target and
        // writes it with six decimals and ", ", unlike typed text, which is kept as entered.
        mapIn(R.id.fragment_map_container).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.5, 139.25), 15f));
        click(R.id.button_coordinate_done);

        assertEquals("35.500000, 139.250000", item(2).getCoordinate());
        click(R.id.button_save);
        assertEquals("35.500000, 139.250000", storedPlaces().get(2).getString("coordinate"));
    }

    @Test
    public void mapButtonShowsMyPositionInAMapApp() {
        // The fix is sent before the register opens so the map button has a position.
        launchWithSensors();
        sendFix(35.25, 139.5, 0);
        openRegister();
        click(R.id.button_show_map);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The geo URI uses six decimals with no space after the comma.
        assertEquals("geo:35.250000,139.500000", intent.getDataString());
    }
}
