/*
 * Drives the menu activity as a user would, through Screens and GameDriver. It checks the menu's
 * labels and ad view, and that the background radar view makes tracks and reveals identities while
 * it runs. It checks that the player id survives a second launch. It checks that the settings
 * dialog flips the radar type, stores it and recolours the menu or the game, and that the help
 * dialog opens from both screens.
 */
package com.tellerex.airsurveillance;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tellerex.airsurveillance.aircraft.Aircraft;
import com.tellerex.airsurveillance.game.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuShowsButtonsRunsTheRadarAndKeepsThePlayerId() {
        MainActivity menu = Screens.launch();
        assertEquals(menu.getString(R.string.app_name), text(menu.findViewById(R.id.app_name)));
        // buttons and labels are parallel arrays: the view at index i must show the string at the
        // same index.
        int[] buttons = {R.id.start_normal_game, R.id.start_hard_game, R.id.high_score, R.id.settings, R.id.help};
        int[] labels = {R.string.normal, R.string.hard, R.string.high_score, R.string.settings, R.string.help};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(menu.getString(labels[i]), text(menu.findViewById(buttons[i])));
            assertTrue(menu.findViewById(buttons[i]).isShown());
        }
        assertTrue(menu.findViewById(R.id.adView) instanceof AdView);

        // 30000 ms of app time at one frame per 50 ms is 600 drawn frames, enough for the
        // background aircraft to be tracked.
        Screens.run(menu, 30000);
        int tracks = 0;
        int revealed = 0;
        for (Aircraft aircraft : GameDriver.aircraft((GameView) menu.findViewById(R.id.background_view))) {
            if (aircraft.getTrack() != null) {
                tracks++;
                int id = aircraft.getTrack().getId();
                // A track counts as revealed only when its id is nonzero and equals the aircraft's
                // identity; the assert needs at least one track and at least one revealed
                // identity.
                revealed += id != 0 && id == aircraft.getIdentity() ? 1 : 0;
            }
        }
        assertTrue("tracks " + tracks + ", revealed " + revealed, tracks > 0 && revealed > 0);

        String playerId = Appdata.getPlayerId(menu);
        assertNotNull(playerId);
        // A second launch, a new MainActivity, must read the same id, so the id is stored rather
        // than made for each activity.
        assertEquals(playerId, Appdata.getPlayerId(Screens.launch()));
    }

    @Test
    public void menuSettingsToggleTheRadarAndRecolourTheMenu() {
        MainActivity menu = Screens.launch();
        menu.findViewById(R.id.settings).performClick();
        Dialog settings = GameDriver.shown(menu, SettingsDialog.class);
        View radarType = settings.findViewById(R.id.radar_type);
        assertEquals(menu.getString(R.string.settings_radar_type_modern), text(radarType));

        // Each click on radar_type_view flips between modern and old school, and the label, the
        // stored radar type and the menu colours all follow the flip.
        settings.findViewById(R.id.radar_type_view).performClick();
        assertEquals(menu.getString(R.string.settings_radar_type_old_school), text(radarType));
        assertEquals(ASConstants.RADAR_TYPE.OLD_FASHION, Appdata.getRadarType(menu));
        assertLook(menu, menu.getColor(R.color.radar_type_old_school), menu.getColor(R.color.text_background_old));

        settings.findViewById(R.id.radar_type_view).performClick();
        assertEquals(menu.getString(R.string.settings_radar_type_modern), text(radarType));
        assertEquals(ASConstants.RADAR_TYPE.MODERN, Appdata.getRadarType(menu));
        // The modern look is black text on a box in the land colour.
        assertLook(menu, Color.BLACK, menu.getColor(R.color.land));
    }

    /**
     * Checks the text colour of five menu views, help not among them, and the menu background,
     * which must be a ColorDrawable or the cast fails.
     */
    private static void assertLook(MainActivity menu, int text, int box) {
        for (int id : new int[] {R.id.app_name, R.id.start_normal_game, R.id.start_hard_game, R.id.high_score, R.id.settings}) {
            assertEquals(text, ((TextView) menu.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(box, ((ColorDrawable) menu.findViewById(R.id.menu).getBackground()).getColor());
    }

    @Test
    public void gameSettingsRecolourTheGame() {
        // The same settings click made inside a game recolours the score title and the score box.
        GameActivity game = GameDriver.startNormalGame(Screens.launch());
        game.findViewById(R.id.settings).performClick();
        GameDriver.shown(game, SettingsDialog.class).findViewById(R.id.radar_type_view).performClick();
        assertEquals(ASConstants.RADAR_TYPE.OLD_FASHION, Appdata.getRadarType(game));
        assertEquals(game.getColor(R.color.radar_type_old_school), ((TextView) game.findViewById(R.id.score_title)).getCurrentTextColor());
        assertEquals(game.getColor(R.color.text_background_old), ((ColorDrawable) game.findViewById(R.id.score_view).getBackground()).getColor());
    }

    @Test
    public void helpShowsHowToPlayOnTheMenuAndInTheGame() {
        MainActivity menu = Screens.launch();
        menu.findViewById(R.id.help).performClick();
        Dialog help = GameDriver.shown(menu, HelpDialog.class);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText searches the dialog's whole decor view; exactly one view may carry the
        // how-to-play text.
        help.getWindow().getDecorView().findViewsWithText(found, menu.getString(R.string.help_how_to_play), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        help.findViewById(R.id.close).performClick();
        // The dismiss takes effect through the main looper, so posted work is run before isShowing
        // is checked.
        Screens.idle();
        assertFalse(help.isShowing());

        GameActivity game = GameDriver.startNormalGame(Screens.launch());
        game.findViewById(R.id.help).performClick();
        // In the game only the dialog's presence is required; its contents were checked on the
        // menu.
        GameDriver.shown(game, HelpDialog.class);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
