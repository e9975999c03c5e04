/*
 * Plays a timed progress animation, then shows a success view and closes itself. onCreate starts
 * the bubble animations, picks a scenario and launches a worker thread that raises progressStatus
 * by random steps of 1 to 4, sleeping 50 to 199 ms between steps. Each step posts two tasks to the
 * main thread through handler: one picks the action and file texts by the quarter the progress is
 * in and by scenario, and the other moves the progress bar. When a posted task reads 100 or more,
 * it swaps in the success view, runs the two finger animations and calls finish one second later.
 */
package com.mirodor.watchdogs2.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;

import java.util.Random;

public class HackingActivity extends Activity {

    private static final  String    TAG = "HackingActivity";
    private ImageView               ivBubble1,ivBubble2,ivBubble3, ivMiddleFingerLeft, ivMiddleFingerRight;
    private RelativeLayout          rlHackzone, rlHackingSuccess;
    private ProgressBar             progressBar;
    /**
     * Written only by the worker thread and read by the tasks on the main thread; volatile makes
     * each write visible there. Because there is a single writer, the non-atomic += cannot lose
     * updates.
     */
    private volatile int            progressStatus = 0;
    /**
     * Created when the activity is constructed on the main thread, so every task posted to it runs
     * on the main looper and may touch views.
     */
    private Handler                 handler = new Handler();
    private TextView                tvActionName, tvFiles;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacking);

        ivBubble1 = (ImageView) findViewById(R.id.ivBubble1);
        ivBubble2 = (ImageView) findViewById(R.id.ivBubble2);
        ivBubble3 = (ImageView) findViewById(R.id.ivBubble3);
        ivMiddleFingerLeft = (ImageView) findViewById(R.id.ivMiddleFingerLeft);
        ivMiddleFingerRight = (ImageView) findViewById(R.id.ivMiddleFingerRight);

        rlHackzone = (RelativeLayout) findViewById(R.id.rlHackZone);
        rlHackingSuccess = (RelativeLayout) findViewById(R.id.rlHackingSuccess);
        // Stays hidden until progress reaches 100; the success branch below makes it visible.
        rlHackingSuccess.setVisibility(View.GONE);

        final Animation animZoomIn;
        // One Animation object is shared by all three bubbles, so they move in step.
        animZoomIn = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.anim_bubbles);
        ivBubble1.startAnimation(animZoomIn);
        ivBubble2.startAnimation(animZoomIn);
        ivBubble3.startAnimation(animZoomIn);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // setProgressTintList exists only from API 21, so older devices keep the default bar
        // color.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }

        tvActionName = (TextView) findViewById(R.id.tvActionName);
        tvFiles = (TextView) findViewById(R.id.tvFiles);

        Random    r = new Random();
        // nextInt(3) gives 0 to 2, so iScenario is 1, 2 or 3, fixed for this activity's whole run.
        final int iScenario = r.nextInt(3) + 1;

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            // Nothing ties this thread to the activity's lifecycle; after back is pressed it keeps
            // posting until progressStatus reaches 100.
            public void run() {

                // Steps of 1 to 4 mean the loop ends at a value from 100 to 103; for example, from
                // 98 a step of 4 gives 102. It takes 25 to 100 steps, so the sleeps add up to
                // between about 1.25 and 19.9 seconds.
                while (progressStatus < 100) {

                    int iTypeRandom;
                    Random r = new Random();
                    // A new Random on each pass gives a step from 1 to 4.
                    iTypeRandom = r.nextInt(4) + 1;
                    progressStatus += iTypeRandom;

                    // Update the action and file texts for the current progress step. Posted after
                    // the increment, so the last update sees 100 or more and shows the success.
                    handler.post(new Runnable() {
                        public void run() {

                            // Each quarter of 0 to 99 picks a stage: 0 to 24 is stage 0, 25 to 49
                            // stage 1, 50 to 74 stage 2 and 75 to 99 stage 3. The value is read
                            // when the task runs, not when it was posted. So with progress at 27
                            // and scenario 2, the stage 1 scenario 2 texts show, and a busy main
                            // thread can skip a stage.
                            if(progressStatus >= 0 && progressStatus < 25){

                                switch (iScenario){

                                    case 1:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_0_scenario1));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_0_scenario1));
                                        break;
                                    case 2:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_0_scenario2));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_0_scenario2));
                                        break;
                                    case 3:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_0_scenario3));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_0_scenario3));
                                        break;
                                    case 4:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_0_scenario4));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_0_scenario4));
                                        break;
                                    default:break;
                                }
                            } else if (progressStatus >= 25 && progressStatus < 50) {

                                switch (iScenario){

                                    case 1:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_1_scenario1));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_1_scenario1));
                                        break;
                                    case 2:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_1_scenario2));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_1_scenario2));
                                        break;
                                    case 3:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_1_scenario3));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_1_scenario3));
                                        break;
                                    case 4:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_1_scenario4));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_1_scenario4));
                                        break;
                                    default:break;
                                }
                            }
                            else if (progressStatus >= 50 && progressStatus < 75) {

                                switch (iScenario){

                                    case 1:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_2_scenario1));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_2_scenario1));
                                        break;
                                    case 2:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_2_scenario2));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_2_scenario2));
                                        break;
                                    case 3:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_2_scenario3));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_2_scenario3));
                                        break;
                                    case 4:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_2_scenario4));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_2_scenario4));
                                        break;
                                    default:break;
                                }
                            }
                            else if (progressStatus >= 75 && progressStatus < 100) {

                                switch (iScenario){

                                    case 1:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_3_scenario1));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_3_scenario1));
                                        break;
                                    case 2:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_3_scenario2));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_3_scenario2));
                                        break;
                                    case 3:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_3_scenario3));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_3_scenario3));
                                        break;
                                    case 4:
                                        tvActionName.setText(getResources().getString(R.string.hack_action_3_scenario4));
                                        tvFiles.setText(getResources().getString(R.string.hack_file_3_scenario4));
                                        break;
                                    default:break;
                                }
                            }
                            else {
                                // Reached for 100 and above, at the latest by the update posted
                                // after the final increment. It hides the progress views and shows
                                // the success view.
                                ivBubble1.setVisibility(View.GONE);
                                ivBubble2.setVisibility(View.GONE);
                                ivBubble3.setVisibility(View.GONE);

                                // Tasks queued before the last increment also read the field when
                                // they run, so this branch can run again after clearAnimation
                                // below has already run. By then getAnimation returns null, and
                                // these checks avoid a NullPointerException on that repeat.
                                if (ivBubble1.getAnimation() != null)
                                    ivBubble1.getAnimation().cancel();

                                if (ivBubble2.getAnimation() != null)
                                    ivBubble2.getAnimation().cancel();

                                if (ivBubble3.getAnimation() != null)
                                    ivBubble3.getAnimation().cancel();

                                ivBubble1.clearAnimation();
                                ivBubble2.clearAnimation();
                                ivBubble3.clearAnimation();

                                // Hides every progress view, including the whole hack zone, so the
                                // success view takes their place.
                                progressBar.setVisibility(View.GONE);
                                tvActionName.setVisibility(View.GONE);
                                rlHackzone.setVisibility(View.GONE);
                                tvFiles.setVisibility(View.GONE);

                                rlHackingSuccess.setVisibility(View.VISIBLE);

                                Animation   animLeftToRight;
                                Animation   animRightToLeft;

                                animLeftToRight = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.middle_finger_left_to_right);
                                animRightToLeft = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.middle_finger_right_to_left);

                                // setAnimation only attaches each animation to its view; the start
                                // calls below begin them on the next drawn frame.
                                ivMiddleFingerLeft.setAnimation(animLeftToRight);
                                ivMiddleFingerRight.setAnimation(animRightToLeft);

                                animLeftToRight.start();
                                animRightToLeft.start();

                                // This task runs on the main thread, so the new Handler uses the
                                // main looper; finish runs 1000 ms later while the finger
                                // animations play.
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000L);

                            }
                        }
                    });

                    handler.post(new Runnable() {

                        public void run() {
                            // Reads progressStatus when it runs, so the bar can jump past values
                            // the worker went through; ProgressBar clamps any value beyond its
                            // maximum.
                            progressBar.setProgress(progressStatus);
                         }
                    });
                    try {
                        // Sleep for 50 to 199 milliseconds.
                        r = new Random();
                        Thread.sleep(r.nextInt(150) + 50);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed and the loop goes on, so interrupting the
                        // thread does not stop it.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes the activity; overridePendingTransition has to follow that
        // call to set the fade for this exit.
        super.onBackPressed();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
