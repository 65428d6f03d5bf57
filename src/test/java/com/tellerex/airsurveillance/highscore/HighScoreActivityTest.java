/*
 * Robolectric tests of the high-score screen against the score store, which is emptied before each
 * test. Scores are uploaded for the normal and hard levels. The screen is then opened from the
 * menu, and the tests check tab switching, ranked rows, own-entry markers, the delete confirmation
 * and the scroll buttons. Own entries are those uploaded under this install's player id, me.
 */
package com.tellerex.airsurveillance.highscore;

import static com.tellerex.airsurveillance.ASConstants.GAME_LEVEL.HARD;
import static com.tellerex.airsurveillance.ASConstants.GAME_LEVEL.NORMAL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tellerex.airsurveillance.*;
import com.tellerex.airsurveillance.game.GameDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HighScoreActivityTest {

    private MainActivity menu;
    private String me;

    @Before
    public void setUp() {
        // The store is emptied first because it outlives each test and would otherwise keep
        // entries from earlier tests.
        GameDriver.clearStore();
        menu = Screens.launch();
        me = Appdata.getPlayerId(menu);
    }

    @Test
    public void tabsOwnEntriesAndDeleting() {
        // Two normal entries and one hard entry; the other player's 20 should rank above my 10.
        HighScore.uploadHighScore(new HighScore("a", me, "Me", 10, 1), NORMAL);
        HighScore.uploadHighScore(new HighScore("b", "other", "You", 20, 2), NORMAL);
        HighScore.uploadHighScore(new HighScore("c", me, "Hard me", 3, 3), HARD);
        menu.findViewById(R.id.high_score).performClick();
        // The activity is built from the intent the menu started, so the controller can later
        // recreate it and test that the chosen tab survives.
        ActivityController<HighScoreActivity> controller =
                Robolectric.buildActivity(HighScoreActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        HighScoreActivity screen = controller.get();
        Screens.run(screen, 200);
        // The normal tab is shown first and the hard list is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.high_sore_hard_container).getVisibility());
        RecyclerView normal = list(screen, R.id.high_sore_normal_container);
        // Rows read "rank. name", highest score first, and only my own row shows the indicator.
        assertEquals("1. You", GameDriver.rowName(normal, 0));
        assertEquals(View.GONE, visibility(normal, 0, R.id.my_score_indicator));
        assertEquals("2. Me", GameDriver.rowName(normal, 1));
        assertEquals(View.VISIBLE, visibility(normal, 1, R.id.my_score_indicator));

        // Tapping another player's row shows no delete button; tapping my own row shows it.
        row(normal, 0).performClick();
        assertEquals(View.GONE, visibility(normal, 0, R.id.delete_button));
        row(normal, 1).performClick();
        assertEquals(View.VISIBLE, visibility(normal, 1, R.id.delete_button));
        // Cancelling the confirmation keeps my row in place.
        answerDelete(normal, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2. Me", GameDriver.rowName(normal, 1));
        // Confirming removes my entry, leaving one row.
        answerDelete(normal, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, normal.getAdapter().getItemCount());

        screen.findViewById(R.id.high_score_hard_button).performClick();
        Screens.run(screen, 200);
        assertEquals("1. Hard me", GameDriver.rowName(list(screen, R.id.high_sore_hard_container), 0));
        // The hard tab must stay selected both on this screen and on one recreated by the
        // controller.
        for (HighScoreActivity tabs : new HighScoreActivity[] {screen, controller.recreate().get()}) {
            assertEquals(View.VISIBLE, tabs.findViewById(R.id.high_sore_hard_container).getVisibility());
            assertEquals(View.VISIBLE, tabs.findViewById(R.id.high_score_hard_marker).getVisibility());
            assertEquals(View.GONE, tabs.findViewById(R.id.high_sore_normal_container).getVisibility());
        }
        // Once idle, the recreated screen's normal list also holds one entry, which shows the
        // deletion reached the store.
        Screens.idle();
        assertEquals(1, list(controller.get(), R.id.high_sore_normal_container).getAdapter().getItemCount());
    }

    @Test
    public void topAndMyBestButtonsScroll() {
        // Forty other entries score from 100 to 139, and my score of 1 ranks 41st, far below the
        // first rows shown.
        for (int i = 0; i < 40; i++) {
            // One entry was stored without a player id.
            HighScore.uploadHighScore(new HighScore("o" + i, i == 0 ? null : "other", "You", 100 + i, i), NORMAL);
        }
        HighScore.uploadHighScore(new HighScore("a", me, "Me", 1, 50), NORMAL);
        menu.findViewById(R.id.high_score).performClick();
        HighScoreActivity screen = Screens.next(menu, HighScoreActivity.class);
        Screens.run(screen, 200);
        RecyclerView normal = list(screen, R.id.high_sore_normal_container);
        ViewGroup fragment = (ViewGroup) normal.getParent();
        // The top and my-best buttons are found by their order among the list's siblings, so a
        // layout change that moves them breaks these lookups.
        View top = fragment.getChildAt(2);
        View myBest = fragment.getChildAt(3);
        // At the top of the list, only the my-best button is shown.
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, myBest.getVisibility());

        myBest.performClick();
        Screens.run(screen, 1000);
        // My best scrolls the list to position 40, "41. Me"; after that the top button shows and
        // my-best hides.
        assertEquals("41. Me", GameDriver.rowName(normal, 40));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.GONE, myBest.getVisibility());

        // Top scrolls back and swaps the two buttons again.
        top.performClick();
        Screens.run(screen, 1000);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, myBest.getVisibility());
    }

    /**
     * The delete button is always taken from row 1, which is my own entry in the test that calls
     * this.
     */
    private static void answerDelete(RecyclerView list, int button) {
        row(list, 1).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the confirmation's posted work and the store update finish before the next
        // check.
        Screens.idle();
    }

    private static RecyclerView list(HighScoreActivity screen, int container) {
        return screen.findViewById(container).findViewById(R.id.high_score_recycler_view);
    }

    /**
     * This needs the row to be laid out; a position scrolled off the screen has no view holder.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int visibility(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility();
    }
}
