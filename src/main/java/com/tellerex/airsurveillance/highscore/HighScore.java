/*
 * Holds one high-score entry (id, player id, name, score, time) and stores or removes entries in
 * Firebase Realtime Database at the path game level / entry id. The public no-argument constructor
 * and getter/setter pairs let Firebase map the object to and from database children. The static
 * sorters reorder a list in place, by score or by time, with the largest value first.
 */
package com.tellerex.airsurveillance.highscore;

import android.content.Context;

import com.tellerex.airsurveillance.Appdata;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class HighScore {
    /**
     * These defaults are what an object built by the no-argument constructor keeps for any
     * property that its stored data lacks.
     */
    private String mId = "";
    private String mPlayerId = "";
    private String mName = "Empty";
    private int mScore = 0;
    private long mTime = 0;

    public HighScore() {
    }

    public HighScore(Context context, int score) {
        // Constructor for the highscore to upload
        mId = UUID.randomUUID().toString();
        mPlayerId = Appdata.getPlayerId(context);
        mName = Appdata.getPlayerName(context);
        mScore = score;
        mTime = System.currentTimeMillis();
    }
    public HighScore(String id, String player_id, String name, int score, long time) {
        mId = id;
        mPlayerId = player_id;
        mName = name;
        mScore = score;
        mTime = time;
    }


    //******************
    // GETTERS & SETTERS
    //******************
    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    public String getPlayerId() { return mPlayerId; }
    public void setPlayerId(String player_id) { mPlayerId = player_id; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public int getScore() { return mScore; }
    public void setScore(int score) { mScore = score; }
    public long getTime() { return mTime; }
    public void setTime(long time) { mTime = time; }



    //***********
    // OTHERS
    //***********
    public static void uploadHighScore(HighScore highscore, String game_level) {
        // Missing input makes the method a silent no-op, with nothing written and no error raised.
        if (game_level == null || highscore == null || highscore.getId() == null) {
            return;
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        // setValue serialises the public getters into child properties. The write is asynchronous
        // and no completion listener is attached, so success or failure is not observed here.
        myRef.child(game_level).child(highscore.getId()).setValue(highscore);
    }

    public static void deleteHighScore(String game_level, String highscore_id) {
        if (game_level == null || highscore_id == null) {
            return;
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        // Removing the node deletes the entry with all of its properties.
        myRef.child(game_level).child(highscore_id).removeValue();
    }

    public static void sortScore(ArrayList<HighScore> highscoreList) {
        // Collections.sort is stable, so equal scores keep their current order. Scores 50, 120, 80
        // become 120, 80, 50.
        Collections.sort(highscoreList, new Comparator<HighScore>() {
            @Override
            public int compare(HighScore t1, HighScore t2) {
                Long p1 = (long)t1.getScore();
                Long p2 = (long)t2.getScore();
                // Comparing p2 to p1 reverses the natural order, which puts the highest value
                // first. Using compareTo instead of subtracting cannot overflow.
                return p2.compareTo(p1);
            }
        });
    }
    public static void sortTime(ArrayList<HighScore> highscoreList) {
        Collections.sort(highscoreList, new Comparator<HighScore>() {
            @Override
            public int compare(HighScore t1, HighScore t2) {
                // Timestamps compared the same way put the most recent entry first.
                Long p1 = t1.getTime();
                Long p2 = t2.getTime();
                return p2.compareTo(p1);
            }
        });
    }
}
