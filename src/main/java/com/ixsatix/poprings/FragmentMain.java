/*
 * Builds the main menu. Four play buttons each play a short sound and pass a mode number from 1 to
 * 4 to the StartGameMode callback, while other buttons open the store page, open a share chooser,
 * or run a two-tap tutorial ring. When the view is created, it reads the level for each mode from
 * the prefLevels preferences and shows them. It then advances the score booster once every mode
 * has passed the quest level, and stores the result in Flags.baseBoost. The host must call
 * initMainListener before any play button is tapped.
 */
package com.ixsatix.poprings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FragmentMain extends Fragment {

    /**
     * Receives the chosen mode; it stays null until initMainListener runs, so a play tap before
     * that throws NullPointerException.
     */
    StartGameMode startGameMode;
    /**
     * Tutorial ring state: true means the next tap fills the ring, false means it pops it.
     */
    boolean ring = true;
    void initMainListener(StartGameMode startGameMode){
        this.startGameMode=startGameMode;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fView;
        fView = inflater.inflate(R.layout.fragment_main, container, false);

        fView.findViewById(R.id.playGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates its own player and releases it in the completion listener once
                // its sound has finished.
                final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mpFill.release();
                    }
                });
                mpFill.start();
                // Only the number reaches the host; what each value starts is decided by the
                // StartGameMode implementation.
                startGameMode.startGame(1);
            }
        });
        fView.findViewById(R.id.playGameDope).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mpFill.release();
                    }
                });
                mpFill.start();
                startGameMode.startGame(2);
            }
        });
        fView.findViewById(R.id.classicTimedGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mpFill.release();
                    }
                });
                mpFill.start();
                startGameMode.startGame(3);
            }
        });
        fView.findViewById(R.id.playTimeTrailDope).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mpFill.release();
                    }
                });
                mpFill.start();
                startGameMode.startGame(4);
            }
        });
        fView.findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browser=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixsatix.poprings"));
                startActivity(browser);
            }
        });
        fView.findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.putExtra(Intent.EXTRA_TEXT, "Pop some rings with me.\nhttps://play.google.com/store/apps/details?id=com.ixsatix.poprings");
                myIntent.setType("text/plain");
                startActivity(Intent.createChooser(myIntent, "Share"));
            }
        });
        // These views are final so the listeners below can change them; launching shows the frame
        // and shows the ring again, which the pop step hides.
        final FrameLayout tFrame=fView.findViewById(R.id.tutorial);
        final TextView ringView=fView.findViewById(R.id.tut_ring);
        fView.findViewById(R.id.tutorial_launch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFrame.setVisibility(View.VISIBLE);
                ringView.setVisibility(View.VISIBLE);
            }
        });
        fView.findViewById(R.id.tutorial_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFrame.setVisibility(View.GONE);
            }
        });
        ringView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap gives the ring its filled look and clears the flag. The second tap
                // restores the unfilled text, colour and background, hides the ring and sets the
                // flag again, so a later tutorial launch starts at the fill step.
                if (ring) {
                    final MediaPlayer mpFill = MediaPlayer.create(getContext(), R.raw.fill);
                    mpFill.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mpFill.release();
                        }
                    });
                    mpFill.start();
                    ringView.setText("Another tap to pop the ring");
                    ringView.setTextColor(Color.BLACK);
                    ringView.setBackgroundResource(R.drawable.sphere_bg);
                    ring = false;
                } else {
                    final MediaPlayer mpPop = MediaPlayer.create(getContext(), R.raw.clean_pop);
                    mpPop.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mpPop.release();
                        }
                    });
                    mpPop.start();
                    ringView.setText("Tap to fill the ring");
                    ringView.setTextColor(Color.WHITE);
                    ringView.setBackgroundResource(R.drawable.ring_bg);
                    ringView.setVisibility(View.GONE);
                    ring=true;
                }
            }
        });

        updateLevels(fView);

        return fView;
    }
    /**
     * The host implements this to start a game in the given mode.
     */
    interface StartGameMode{
        void startGame(int mode);
    }
    /**
     * Each stored level defaults to 1. The booster rises by at most one step per call: when the
     * lowest level across all modes is above the quest level, the boost goes up by one and the
     * quest moves five levels on. Example: with levels 7, 6, 9, 8, boost 1 and quest 5, the lowest
     * level is 6 and 5 < 6, so the boost becomes 2 and the quest 10. With every level at 12, one
     * call only moves the quest to 10, and the next menu build raises it again.
     */
    void updateLevels(View view){
        SharedPreferences prefs=getContext().getSharedPreferences(Flags.prefLevels,Context.MODE_PRIVATE);
        TextView classicText=view.findViewById(R.id.level_classic);
        TextView classicTimeTrialText=view.findViewById(R.id.level_classic_timeTrial);
        TextView dopeText=view.findViewById(R.id.level_dope);
        TextView dopeTimeTrialText=view.findViewById(R.id.level_dope_timeTrial);
        int classicLevel=prefs.getInt(Flags.levelClassic,1);
        int classicTimeTrialLevel=prefs.getInt(Flags.levelClassic_tt,1);
        int dopeLevel=prefs.getInt(Flags.levelDope,1);
        int dopeTimeTrialLevel=prefs.getInt(Flags.levelDope_tt,1);

        classicText.setText("Level "+classicLevel);
        classicTimeTrialText.setText("Level "+classicTimeTrialLevel);
        dopeText.setText("Level "+dopeLevel);
        dopeTimeTrialText.setText("Level "+dopeTimeTrialLevel);

        int boostValue=prefs.getInt(Flags.prefBoost,1);
        int boosterQuest=prefs.getInt(Flags.nextQuest,5);
        int lastLevel=smallest(classicLevel,dopeLevel,classicTimeTrialLevel,dopeTimeTrialLevel);
        // The test is strict, so a quest of 5 is met only when every mode is at level 6 or higher,
        // matching the "Clear level 5" wording shown below.
        if(boosterQuest<lastLevel){
            // This editor writes to the same preference file as prefs. apply() updates the
            // in-memory values at once, so the reads below already see the raised boost and quest,
            // even though the disk write is asynchronous.
            SharedPreferences.Editor editor=getContext().getSharedPreferences(Flags.prefLevels,Context.MODE_PRIVATE).edit();
            editor.putInt(Flags.prefBoost,boostValue+1);
            editor.putInt(Flags.nextQuest,boosterQuest+5);
            editor.apply();
        }
        // The values are read again after the possible raise, so the labels and Flags.baseBoost
        // show the new values.
        boostValue=prefs.getInt(Flags.prefBoost,1);
        Flags.baseBoost =boostValue;
        boosterQuest=prefs.getInt(Flags.nextQuest,5);
        TextView boostView = view.findViewById(R.id.x_now);
        TextView quest = view.findViewById(R.id.x_increment_text);
        boostView.setText("x"+boostValue);
        // For boost 2 and quest 10 this reads "Clear level 10 in all modes for x3 score booster".
        quest.setText("Clear level " + boosterQuest+" in all modes for x"+(boostValue+1)+" score booster");
    }
    /**
     * Returns the minimum of the four values; ties go to the earliest argument, and when none of
     * a, b or c is minimal the result falls through to d.
     */
    int smallest(int a, int b, int c, int d){
        if(a<=b&&a<=c&&a<=d)
            return a;
        else if(b<=a&&b<=c&&b<=d)
            return b;
        else if(c<=a&&c<=b&&c<=d)
            return c;
        else
            return d;
    }
}
